package com.ralvovio.demo.widget.webview

import android.app.Activity
import android.webkit.CookieManager
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app browser that the web and payment screens use, against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class CustomWebViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val web = CustomWebView(activity)
    private val events = mutableListOf<String>()

    init {
        web.setOnLoadingListener(object : CustomWebView.EmptyLoadingListener() {
            override fun onStart() { events += "start" }
            override fun onProgressChanged(newProgress: Int) { events += "progress" }
            override fun onHideProgress() { events += "hide" }
            override fun onReady() { events += "ready" }
            override fun onReceivedError() { events += "error" }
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
        assertEquals(listOf("start", "progress", "hide", "ready"), events)

        events.clear()
        client.onReceivedError(web, -2, "unreachable", panel.url)
        assertEquals(listOf("error", "code -2", "hide"), events)
    }

    @Test
    fun sessionHostGetsCookieOthersNotPayAppsHandedOff() {
        val panel = TestServer.signIn()
        val cookie = SessionManager.instance.cookie
        val client = shadowOf(web).webViewClient

        client.shouldOverrideUrlLoading(web, panel.url + "/#/dashboard")
        assertEquals(panel.url + "/#/dashboard", shadowOf(web).lastLoadedUrl)
        assertEquals(cookie, shadowOf(web).lastAdditionalHttpHeaders["Cookie"])
        assertEquals(cookie, CookieManager.getInstance().getCookie(panel.url))

        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/")
        assertEquals("https://elsewhere.example/", shadowOf(web).lastLoadedUrl)
        assertNull(shadowOf(web).lastAdditionalHttpHeaders)

        client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?saId=10000007") // handed to the pay app
        assertEquals("alipays://platformapi/startapp?saId=10000007", shadowOf(activity).nextStartedActivity.dataString)
    }
}
