/*
 * Holds server configuration that fastjson fills from JSON, with JSONField mapping keys such as
 * expire_time onto the properties. Properties without the annotation bind by their own name.
 * Integer switches keep their 0 or 1 defaults when a key is absent.
 */
package com.ralvovio.presentation.bean

import com.alibaba.fastjson.annotation.JSONField

class Config {

    @JSONField(name = "expire_time")
    var expireTime: Long = 0

    @JSONField(name = "code_register")
    var codeRegister = 0 // 注册需要验证码

    @JSONField(name = "captcha_register")
    var captchaRegister = 1

    @JSONField(name = "code_login")
    var codeLogin = 0

    @JSONField(name = "captcha_login")
    var captchaLogin = 1

    @JSONField(name = "captcha_checkin")
    var captchaCheckin = 1

    @JSONField(name = "host_source")
    var hostSource: String? = null

    var hosts: List<String>? = null

    /**
     * The explicit name matches the property name, so binding is unchanged.
     */
    @JSONField(name = "aclUrl")
    var aclUrl: String? = null

    var tg: String? = null

    var email: String? = null

    var crisp: String? = null

    var loginless = 0

    @JSONField(name = "loginless_link")
    var loginlessLink: String? = null

    @JSONField(name = "payment_config")
    var paymentConfig: PaymentConfig? = null

    var notice = 1

    var checkin = 1

    @JSONField(name = "line_flag_regex")
    var lineLocationRegex: String = ""  //节点连接位置第一个字母正则表达式

    @JSONField(name = "line_exclude_loc")
    var lineExcludeLoc = 1 // 节点过滤第一个不为 lineLocationRegex 的节点

    @JSONField(name = "malio_plans")
    var malioPlans = 1 //  自定义微信充值

    /**
     * The field is nullable, so a JSON null replaces the default 0, which none of the companion
     * codes use.
     */
    var target: Int? = 0

    /**
     * The JSON keys here are capitalised as Alipay and Wechat, and both methods default to 1.
     */
    class PaymentConfig {
        @JSONField(name = "Alipay")
        var alipay = 1

        @JSONField(name = "Wechat")
        var wechat = 1
    }

    /**
     * Integer codes defined for target.
     */
    companion object {
        const val TARGET_V2BOARD = 1
        const val TARGET_MALIO = 2
        const val TARGET_UIM_DEV = 3
        const val TARGET_UIM = 4
        const val TARGET_STAFF = 5
        const val TARGET_COOL = 6
        const val TARGET_SHUSHEN = 7
    }
}
