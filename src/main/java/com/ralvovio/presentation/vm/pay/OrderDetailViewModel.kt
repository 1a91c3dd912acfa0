/*
 * Fetches an Order by its number from netDataStore. The result or error reaches observers as a
 * Resource<Order>.
 */
package com.ralvovio.presentation.vm.pay

import android.app.Application
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class OrderDetailViewModel constructor(application: Application) : BaseViewModel<Order, Resource<Order>>(application) {

    fun detail(orderNo: String?) {
        request(netDataStore.getOrderDetail(orderNo))
    }


}
