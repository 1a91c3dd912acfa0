/*
 * Queries a payment by pid and publishes a Boolean result.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.demo.R
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PayQueryViewModel constructor(application: Application) : BaseViewModel<Boolean, Resource<Boolean>>(application) {

    fun get(pid: String?, amount: String? = null) {
        // A null or empty pid posts a string-resource message as a Failure, and no request is
        // sent.
        if (pid.isNullOrEmpty()) {
            showMessage(R.string.pay_query_without_no)
            return
        }
        request(netDataStore.queryPayment(pid))
    }

}
