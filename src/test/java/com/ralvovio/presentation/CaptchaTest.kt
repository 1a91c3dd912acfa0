/*
 * Drives sign-in while the server's captcha_login config is 2, which makes the sign-in view model
 * show a dialog holding a CaptchaWebView. The first test plays the page's script: it fetches a
 * token from the server and passes it to reCaptchaCallback on the Android JavaScript interface,
 * then expects a signed-in session. The second test dismisses the dialog and waits for the request
 * to reach onComplete. The first test sets captcha_login back to 1 in finally and reloads the
 * config; the second runs its body inside withConfig.
 */
package com.ralvovio.presentation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.ralvovio.demo.RequestView
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.TestServer.result
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.CaptchaViewModel
import com.ralvovio.presentation.vm.user.UserSignInViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CaptchaTest {
    /**
     * Serves as the view model's RequestView, so the dialog has an activity to attach to and
     * completion can be seen through completed.
     */
    class Screen : AppCompatActivity(), RequestView {
        var completed = false
        override fun onLoadingStart() {}
        override fun onComplete() { completed = true }
        override fun onFailure(str: String?) {}
    }

    /**
     * Searches the view tree depth first and returns the first CaptchaWebView found, or null.
     */
    private fun find(view: View): CaptchaViewModel.CaptchaWebView? = view as? CaptchaViewModel.CaptchaWebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun signInPassesTheApiHostsReCaptchaPage() {
        val panel = TestServer.signIn()
        // Logging out after signIn keeps the account on the server but forces the sign-in below to
        // run from scratch.
        SessionManager.instance.logout()
        panel.config["captcha_login"] = 2
        try {
            // The config is reloaded so the changed captcha_login is in effect before the view
            // model is built.
            RemoteConfigManager.loadConfig().toBlocking().single()
            val vm = UserSignInViewModel(RuntimeEnvironment.getApplication())
            vm.view = Robolectric.buildActivity(Screen::class.java).setup().get()
            val r = result(vm) {
                vm.signIn(UserEditor().apply { email = TestServer.EMAIL; password = TestServer.PASSWORD })
                // The dialog only appears after posted main-looper work, so the looper is idled
                // until it shows, with no time limit.
                while (ShadowDialog.getLatestDialog()?.isShowing != true) shadowOf(Looper.getMainLooper()).idle()
                val web = find(ShadowDialog.getLatestDialog().window!!.decorView)!!
                assertEquals("${panel.url}/reCAPTCHA.html", shadowOf(web).lastLoadedUrl)
                // what the page's script does: fetch a token and hand it to the app
                val token = JSON.parseObject(URL("${panel.url}/api/v1/captcha/token").readText()).getString("data")
                val bridge = shadowOf(web).getJavascriptInterface("Android")
                // The bridge is reached by reflection because its type is only known at runtime.
                bridge.javaClass.getMethod("reCaptchaCallback", String::class.java).invoke(bridge, token)
            }
            assertTrue(r is Resource.Success)
            assertTrue(SessionManager.instance.isLoggedIn)
        } finally {
            panel.config["captcha_login"] = 1
            // Reloading after the reset keeps later tests from seeing captcha_login 2.
            RemoteConfigManager.loadConfig().toBlocking().single()
        }
    }

    @Test
    fun closingTheCaptchaEndsTheRequest() {
        TestServer.signIn()
        SessionManager.instance.logout()
        TestServer.withConfig("captcha_login", 2) {
            val vm = UserSignInViewModel(RuntimeEnvironment.getApplication())
            val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
            vm.view = screen
            vm.signIn(UserEditor().apply { email = TestServer.EMAIL; password = TestServer.PASSWORD })
            while (ShadowDialog.getLatestDialog()?.isShowing != true) shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog().dismiss()
            TestServer.waitFor("the request's end") { screen.completed }
        }
    }
}
