package com.ralvovio.presentation.bean

/** A payment method: type picks its row (1 Alipay, 2 WeChat), value is sent as the payment, system picks the checkout. */
class PayType {
    var name: String? = null
    var type: Int = 0
    var value: String? = null
    var system: Int = 0

    companion object {
        fun create(name: String?, type: Int, value: String?, system: Int) = PayType().also {
            it.name = name
            it.type = type
            it.value = value
            it.system = system
        }

        fun alipay() = create("Alipay", 1, "alipay", 0)
        fun wechat() = create("WeChat Pay", 2, "wechat", 0)
        fun custom(name: String?, system: Int) = create(name, 0, "alipay", system)
    }
}
