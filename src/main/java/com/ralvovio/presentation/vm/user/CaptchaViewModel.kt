/*
 * Runs a captcha for a view model, picked by the integer its subclass returns from captcha(), and
 * gives the result as an RxJava Observable of a token string. For the two web kinds it shows a
 * long toast, then builds a WebView inside a MessageDialog on the UI thread. The page hands back
 * its token through a JavaScript bridge named "Android", which calls the WebView's action; that
 * action dismisses the dialog and emits the token. Closing the dialog any other way destroys the
 * WebView and completes the stream with no token. withCaptcha chains a request onto that token.
 */
package com.ralvovio.presentation.vm.user

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.Logger
import com.ralvovio.demo.R
import com.ralvovio.presentation.bean.Config
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import rx.Observable
import rx.functions.Action1

abstract class CaptchaViewModel<T, R : Resource<T>>(application: Application) : BaseViewModel<T, R>(application) {

    companion object {
        val None = 1
        val ReCaptcha = 2
        val Geetest = 3
    }


    /**
     * Subclasses return None, ReCaptcha or Geetest; any other value makes doCaptcha fail with a
     * NullPointerException.
     */
    abstract fun captcha(): Int

    private fun showLoading(activity: Activity? = activity()) {
        Toast.makeText(activity, R.string.captcha_loading, Toast.LENGTH_LONG).show()
    }

    /**
     * Null when the view is missing or not an AppCompatActivity, and then both web flows fail at
     * once without showing anything.
     */
    private fun activity() = view as? AppCompatActivity

    fun doCaptcha(): Observable<String> = when (captcha()) {
        // Emits an empty token and completes, so a chained withCaptcha request still runs.
        None -> Observable.just("")
        ReCaptcha -> {
            val activity = activity() ?: return Observable.error(NullPointerException())
            showLoading()
            // Nothing is built until subscription, and each subscription builds its own WebView
            // and dialog.
            Observable.create { emitter ->
                doAsync {
                    // The WebView and the dialog must be created on the main thread, so the work
                    // is posted back here.
                    uiThread {
                        val web = CaptchaWebView(activity)
                        val dialog = MessageDialog.Builder(activity).setView(web).create()
                        // When the user closes the dialog, the stream completes with no value, so
                        // a withCaptcha request is never made.
                        dialog.setOnDismissListener { web.destroy(); emitter.onCompleted() }
                        // Called with the token from the JavaScript bridge; dismissing here also
                        // fires the dismiss listener above.
                        web.action = Action1 {
                            dialog.dismiss()
                            emitter.onNext(it)
                            emitter.onCompleted()
                        }
                        dialog.show()
                    }
                }
            }
        }
        Geetest -> {
            val activity = activity() ?: return Observable.error(NullPointerException())
            showLoading()
            Observable.create { emitter ->
                doAsync {
                    uiThread {
                        val web = GeetestWebView(activity)
                        val dialog = MessageDialog.Builder(activity).setView(web).create()
                        dialog.setOnDismissListener { web.destroy(); emitter.onCompleted() }
                        web.action = Action1 {
                            dialog.dismiss()
                            emitter.onNext(it)
                            emitter.onCompleted()
                        }
                        dialog.show()
                    }
                }
            }
        }
        else -> Observable.error(NullPointerException())
    }


    open class BaseWebView(context: Context) : WebView(context) {
        init {
            settings.apply {
                setSupportZoom(false)
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
                domStorageEnabled = true // 开启DOM storage
                loadWithOverviewMode = true // load with overview mode
                // Application Caches were removed in API 33; LOAD_NO_CACHE below keeps pages uncached
                setAllowFileAccess(false)
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            isHorizontalScrollBarEnabled = false // 覆盖水平滚动条是否存在
        }

        /**
         * Accepts cookies for this WebView, including third-party and file-scheme ones, then
         * clears session and stored cookies. CookieManager is process-wide, so this affects every
         * WebView in the app; both removals run asynchronously and only log whether anything was
         * removed.
         */
        fun resetCookie() {
            val instance = CookieManager.getInstance()
            CookieManager.setAcceptFileSchemeCookies(true)
            instance.setAcceptCookie(true)
            instance.setAcceptThirdPartyCookies(this, true)
            instance.removeSessionCookies { Logger.log("clear sc ---> $it") }
            instance.removeAllCookies { Logger.log("clear ac ---> $it") }
        }
    }

    class CaptchaWebView(context: Context) : BaseWebView(context) {

        /**
         * Set by doCaptcha after construction; a token that arrives while this is null is dropped.
         */
        var action: Action1<String>? = null

        init {
            // Pages reach the callback below as window.Android.reCaptchaCallback.
            addJavascriptInterface(JsCaptchaCallback(), "Android")
            loadUrl(RemoteConfigManager.reCaptchaUrl)
        }

        inner class JsCaptchaCallback {
            @JavascriptInterface
            fun reCaptchaCallback(token: String) {
                action?.call(token)
            }
        }
    }

    class GeetestWebView(context: Context) : BaseWebView(context) {

        var action: Action1<String>? = null

        /**
         * Height last measured while loading was under 100 percent; it becomes null if a progress
         * callback had no view.
         */
        var progressHeight: Int? = 0

        init {
            addJavascriptInterface(JsCaptchaCallback(), "Android")
            // Cookies are cleared before the first load, so each Geetest page starts without
            // earlier cookies.
            resetCookie()
            loadUrl(RemoteConfigManager.geeTestUrl)
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Logger.log("__onPageStarted ${view?.measuredHeight}")
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    Logger.log("__onPageFinished ${view?.measuredHeight}")
                    val target = RemoteConfigManager.target
                    // Any target other than TARGET_MALIO, including none, takes the reload check;
                    // TARGET_MALIO only sizes the view.
                    if (target == null || target != Config.TARGET_MALIO) {
                        // page did not grow past its loading height and is still flat: load it again
                        if ((view?.measuredHeight ?: 0) <= (progressHeight
                                ?: 0) && (view?.measuredHeight ?: 0) < (view?.measuredWidth
                                ?: 0) / 1.5) {
                            Logger.log("__onPageFinished reload")
                            // Example: with width 900, height 400 and progressHeight 400, the
                            // checks give 400 <= 400 and 400 < 600, so the page reloads. A height
                            // of 700 fails 700 < 600 and is kept as confirmHeight.
                            view?.post { reload() }
                        } else {
                            confirmHeight = view?.measuredHeight ?: 0
                        }
                    } else {
                        view?.apply {
                            // Example: a width of 900 gives a height of 1080.
                            layoutParams.height = (measuredWidth * 1.2).toInt()
                            requestLayout()
                        }
                    }
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    Logger.log("__onReceivedError $error")
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Only heights taken before loading ends are kept, so onPageFinished compares
                    // the final height with the last in-progress one.
                    if (newProgress < 100) {
                        progressHeight = view?.measuredHeight
                    }
                    Logger.log("__onProgressChanged $newProgress ${view?.measuredHeight}")
                }
            }
        }

        /**
         * Called from the dialog's dismiss listener; it blanks and pauses the page before
         * detaching it. A failure while detaching, such as a null parent, is printed, and
         * super.destroy still runs.
         */
        override fun destroy() {
            clearHistory();
            clearCache(true);
            loadUrl("about:blank");
            freeMemory();
            onPause();
            try {
                settings?.apply {
                    builtInZoomControls = true;
                    displayZoomControls = false
                }
                (parent as ViewGroup).removeView(this)
                visibility = View.GONE
                removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.destroy()
        }

        /**
         * Fetches the Geetest URL again with history and cache cleared, instead of repeating the
         * current page.
         */
        override fun reload() {
            clearHistory()
            clearCache(true)
            loadUrl(RemoteConfigManager.geeTestUrl)
        }


        companion object {
            /**
             * Lives in the companion, so every GeetestWebView shares it and it outlives each view.
             */
            var confirmHeight = 0
        }

        inner class JsCaptchaCallback {
            @JavascriptInterface
            fun callback(token: String) {
                action?.call(token)
            }
        }
    }
}

/** Runs the request once the captcha gave its token. */
fun <R> Observable<String>.withCaptcha(f: (String) -> Observable<R>): Observable<R> = flatMap { f(it) }
