package com.ralvovio.presentation.bean

/** A payment request: for an order (orderNo), or a recharge (planId "0" and a price). */
class PayRequestEditor {
    var orderNo: String? = null
    var payType: PayType? = null
    var planId: String? = null
    var promo: String? = null
    var autoReset = false
    var payment: String? = null
    var price: String? = null
}
