package com.ralvovio.presentation.bean

/** One way to pay for a plan: its name, price ("12.00"), price in cents and the price's key ("month_price"). */
class PayCycle {
    var name: String? = null
    var price: String? = null
    var priceValue: Int = 0
    var value: String? = null
}
