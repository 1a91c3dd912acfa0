package com.ralvovio.presentation.bean

/** The panel's answer to a payment request: finished when nothing is left to pay, else the url to pay at. */
class Payment {
    var payId: String? = null
    var url: String? = null
    var finished = false
    var type: String? = null
    var payType: PayType? = null
}
