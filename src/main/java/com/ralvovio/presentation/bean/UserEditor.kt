package com.ralvovio.presentation.bean

/** The account forms' fields: sign-in, sign-up, password reset and change. */
class UserEditor {
    var email: String = ""
    var password: String = ""
    var oldPassword: String? = null
    var code: String? = null
    var name: String? = null
    var wechat: String? = null
    var auto = false
    var captchaToken: String? = null

    fun captcha(token: String): UserEditor {
        captchaToken = token
        return this
    }
}
