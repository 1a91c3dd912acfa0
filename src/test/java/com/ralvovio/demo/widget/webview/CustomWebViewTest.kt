/*
 * Drives CustomWebView by calling its WebViewClient and WebChromeClient callbacks directly and
 * records each loading-listener callback as a string in events, in arrival order. The tests cover
 * the start, progress, hide and ready sequence and the error sequence. They also cover which hosts
 * get the session cookie, handing a custom-scheme URL to another app, refusing certificate errors,
 * and destroying the page with its fragment's host activity. JUnit builds a new instance for each
 * test, so every test starts with a fresh activity, web view and empty events list.
 */
package com.ralvovio.demo.widget.webview

import android.app.Activity
import android.app.AlertDialog
import android.net.http.SslCertificate
import android.os.Looper
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.CookieManager
import androidx.fragment.app.FragmentActivity
import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.ui.ParentPlusWebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/** The in-app browser that the web and payment screens use, against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class CustomWebViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val web = CustomWebView(activity)
    private val events = mutableListOf<String>()

    init {
        // Every callback is overridden with a fixed token, so a callback missing from an expected
        // list means the web view never called it.
        web.setOnLoadingListener(object : CustomWebView.EmptyLoadingListener() {
            override fun onStart() { events += "start" }
            override fun onProgressChanged(newProgress: Int) { events += "progress" }
            override fun onHideProgress() { events += "hide" }
            override fun onReady() { events += "ready" }
            override fun onReceivedError() { events += "error" }
            // The code is recorded with its number, so for example an error with code -2 is logged
            // as code -2.
            override fun onReceivedErrorCode(errorCode: Int) { events += "code $errorCode" }
        })
    }

    @Test
    fun pageLoadReachesTheScreensListener() {
        val panel = TestServer.start()
        web.loadUrl(panel.url + "/")
        // what the browser engine calls while it loads the page (Robolectric's WebView has none)
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, panel.url + "/", null)
        shadowOf(web).webChromeClient.onProgressChanged(web, 60)
        client.onPageFinished(web, panel.url + "/")
        // Progress 60 gives one progress entry, and hide comes before ready once the page
        // finishes.
        assertEquals(listOf("start", "progress", "hide", "ready"), events)

        events.clear()
        client.onReceivedError(web, -2, "unreachable", panel.url)
        // An error reports error, then its code, then hides the progress, and ready is never sent.
        assertEquals(listOf("error", "code -2", "hide"), events)
    }

    @Test
    fun sessionHostGetsCookieOthersNotPayAppsHandedOff() {
        val panel = TestServer.signIn()
        val cookie = SessionManager.instance.cookie
        val client = shadowOf(web).webViewClient

        // A URL on the signed-in panel host is reloaded with the session cookie, both as a Cookie
        // request header and stored in CookieManager for that host.
        client.shouldOverrideUrlLoading(web, panel.url + "/#/dashboard")
        assertEquals(panel.url + "/#/dashboard", shadowOf(web).lastLoadedUrl)
        assertEquals(cookie, shadowOf(web).lastAdditionalHttpHeaders["Cookie"])
        assertEquals(cookie, CookieManager.getInstance().getCookie(panel.url))

        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/")
        assertEquals("https://elsewhere.example/", shadowOf(web).lastLoadedUrl)
        // A foreign host is loaded with no extra headers at all, so the session cookie is never
        // sent to it.
        assertNull(shadowOf(web).lastAdditionalHttpHeaders)

        client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?saId=10000007") // handed to the pay app
        assertEquals("alipays://platformapi/startapp?saId=10000007", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun certificateErrorsNeverLoadThePageAndHttpPartsStayOutOfHttpsPages() {
        // Turning the flag on enables the path where the error is cancelled without a prompt,
        // which is checked first below.
        web.setOnSafeSslError(true)
        val client = shadowOf(web).webViewClient
        // Each call builds a new handler and feeds it an untrusted-certificate error for the given
        // URL, so each outcome is read from its own handler.
        fun error(url: String) = Shadow.newInstanceOf(SslErrorHandler::class.java).also {
            client.onReceivedSslError(web, it, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, url))
        }
        // the safe flag's host is cancelled without a prompt, as a host that only contains its name
        val silent = error("https://evilmars.example/")
        assertTrue(shadowOf(silent).wasCancelCalled())
        assertEquals(listOf("error", "code -1", "hide"), events)
        // any other host is told of the failure and can only cancel
        val asked = error("https://elsewhere.example/")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button is hidden, so the dialog gives no way to continue past the
        // certificate error.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(asked).wasCancelCalled())
        // Neither handler ever proceeded, and the settings refuse mixed content.
        assertFalse(shadowOf(silent).wasProceedCalled() || shadowOf(asked).wasProceedCalled())
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
    }

    @Test
    fun aWebFragmentsPageIsReleasedWithItsView() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ParentPlusWebFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val page = fragment.requireView().findViewById<CustomWebView>(R.id.plus_content_view)
        // Destroying the host activity tears down the fragment's view, and the page that was found
        // in that view must have had destroy called.
        host.destroy()
        assertTrue(shadowOf(page).wasDestroyCalled())
    }
}
