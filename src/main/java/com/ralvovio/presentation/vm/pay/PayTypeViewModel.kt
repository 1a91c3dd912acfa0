/*
 * Fetches the payment methods: get() hands netDataStore.getPayTypes() to the inherited request,
 * which is typed to give Resource<List<PayType>>.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.vm.BaseLoadingViewModel
import com.ralvovio.presentation.vm.Resource

class PayTypeViewModel(application: Application) :
    BaseLoadingViewModel<PayType, List<PayType>, Resource<List<PayType>>>(application) {

    fun get() {
        request(netDataStore.getPayTypes())
    }
}
