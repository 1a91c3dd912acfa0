/*
 * Fetches the user's orders: list() hands netDataStore.getOrders() to the inherited request, which
 * is typed to give Resource<List<Order>>.
 */
package com.ralvovio.presentation.vm.order

import android.app.Application
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.vm.BaseLoadingViewModel
import com.ralvovio.presentation.vm.Resource

class OrderListViewModel(application: Application) :
    BaseLoadingViewModel<Order, List<Order>, Resource<List<Order>>>(application) {

    fun list() {
        request(netDataStore.getOrders())
    }
}
