package com.ralvovio.presentation.bean

/** A promo code: type 1 takes value cents off, type 2 takes value percent off. */
class Promo {
    var code: String? = null
    var type = 0
    var value = 0
}
