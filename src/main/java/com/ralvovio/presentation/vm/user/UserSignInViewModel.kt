/*
 * Signs users in from saved credentials or from a filled-in form, sending the request through
 * netDataStore. Manual sign-in wraps the call in the captcha flow inherited from CaptchaViewModel,
 * with its setting supplied by captcha(). Auto sign-in builds the editor from LoginPrefs and sends
 * it directly, without a captcha.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.demo.CollectionUtil
import com.ralvovio.demo.LoginPrefs
import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.Resource

class UserSignInViewModel(application: Application) : CaptchaViewModel<Response, Resource<Response>>(application) {

    /** Signs in with the saved credentials (unless forced, only when remember and auto sign-in are on); false if it didn't try. */
    fun autoSign(force: Boolean = false): Boolean {
        if (!force) {
            if (!LoginPrefs.instance.isAutoSignEnabled
                || !LoginPrefs.instance.isRememberEnabled) {
                return false
            }
        }
        // Even a forced call gives up when no credentials are saved.
        if (!SessionManager.instance.hasSavedCredentials) {
            return false
        }
        val editor = UserEditor()
        // The auto flag marks this editor as an automatic sign-in, filled entirely from stored
        // LoginPrefs values.
        editor.auto = true
        editor.email = LoginPrefs.instance.email
        editor.password = LoginPrefs.instance.password
        editor.code = LoginPrefs.instance.code
        request(netDataStore.signIn(editor))
        return true
    }

    fun signIn(editor: UserEditor) {
        // Only the email is checked locally; the password and code go to the server as entered.
        if (CollectionUtil.isEmpty(editor.email)) {
            showMessage(R.string.error_input_email)
            return
        }
        // The token passed to the lambda is attached to the editor with captcha(token) before
        // signIn is sent.
        request(doCaptcha().withCaptcha { token -> netDataStore.signIn(editor.captcha(token)) })
    }

    /**
     * Overrides the base hook with the login captcha setting from remote config.
     */
    override fun captcha(): Int {
        return RemoteConfigManager.captchaLogin
    }
}
