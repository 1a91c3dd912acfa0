package com.ralvovio.presentation.bean

/** An order; amounts in cents; status 0 unpaid, 1 paid, 2 cancelled, 3 done, 4 failed. */
class Order {
    var no: String = ""
    var plan: Plan? = null
    var cycle: String? = null
    var isReset = false
    var discountAmount = 0
    var balanceAmount = 0
    var totalAmount = 0
    var status = 0
    var createTime = 0L
}
