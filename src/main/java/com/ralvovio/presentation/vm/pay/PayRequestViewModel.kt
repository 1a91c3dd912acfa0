/*
 * Sends a PayRequestEditor to netDataStore to request a payment, and publishes the returned
 * Payment as a Resource through BaseViewModel's request handling.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class PayRequestViewModel constructor(application: Application) : BaseViewModel<Payment, Resource<Payment>>(application) {

    fun get(editor: PayRequestEditor) {
        request(netDataStore.requestPayment(editor))
    }

}
