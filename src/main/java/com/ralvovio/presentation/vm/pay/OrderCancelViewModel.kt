/*
 * Cancels an order by its number through netDataStore and publishes the Boolean result through
 * BaseViewModel's request flow.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class OrderCancelViewModel constructor(application: Application) : BaseViewModel<Boolean, Resource<Boolean>>(application) {

    fun done(orderNo: String?) = request(netDataStore.cancelOrder(orderNo))

}
