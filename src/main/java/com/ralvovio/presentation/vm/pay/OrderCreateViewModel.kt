/*
 * Creates an order from cycle, planId and promo, and publishes the returned String through
 * BaseViewModel's request flow.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class OrderCreateViewModel constructor(application: Application) : BaseViewModel<String, Resource<String>>(application) {

    /**
     * promo defaults to an empty string, not to null.
     */
    fun create(cycle: String?, planId: String?, promo: String? = "") {
        request(netDataStore.createOrder(cycle, planId, promo))
    }
}
