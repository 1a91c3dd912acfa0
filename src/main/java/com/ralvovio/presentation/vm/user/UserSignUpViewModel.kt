/*
 * Validates a registration form and, if it passes, sends it to netDataStore inside the captcha
 * flow from CaptchaViewModel. The first failing check shows its message and stops. The order is:
 * email present, password present, code when FeatureFlags.codeRequired is on, email format, email
 * length, then password length.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.demo.CollectionUtil
import com.ralvovio.demo.FeatureFlags
import com.ralvovio.demo.PathProvider
import com.ralvovio.demo.R
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.Resource

class UserSignUpViewModel(application: Application) : CaptchaViewModel<Response, Resource<Response>>(application) {

    fun signUp(editor: UserEditor) {
        if (CollectionUtil.isEmpty(editor.email)) {
            showMessage(R.string.error_input_email)
            return
        }
        if (CollectionUtil.isEmpty(editor.password)) {
            showMessage(R.string.error_input_password)
            return
        }
        if (FeatureFlags.codeRequired
            && CollectionUtil.isEmpty(editor.code)
        ) {
            showMessage(R.string.error_input_code)
            return
        }
        if (!CollectionUtil.isEmail(editor.email)) {
            showMessage(R.string.error_email_format)
            return
        }
        // An email must also be at least six characters long, so a five-character address that
        // passed the format check still stops here.
        if (editor.email.length < 6) {
            showMessage(R.string.error_input_username_length)
            return
        }
        // The password minimum is also six, and the same 6 is formatted into the message shown.
        if (editor.password.length < 6) {
            showMessage(
                PathProvider.instance.getString(
                    R.string.error_input_password_length_format, 6
                )
            )
            return
        }
        // The token passed to the lambda is attached with captcha(token) before signUp is sent.
        request(doCaptcha().withCaptcha { token -> netDataStore.signUp(editor.captcha(token)) })
    }

    /**
     * Overrides the base hook with the registration captcha setting from remote config, kept
     * separate from the login one.
     */
    override fun captcha(): Int {
        return RemoteConfigManager.captchaRegister
    }
}
