/*
 * Hosts a CustomWebView inside a PlusDefaultFrameLayout and drives it from the launching intent.
 * initView sets up the error view, the loading listener and the refresh layout, then loads the url
 * extra with optional headers and the data extra as HTML. The listener feeds load progress into
 * the ProgressBar, shows the error state when an error code arrives and makes the web view visible
 * again on the next start. The url field keeps the last normalized address so that refresh and
 * retry can load it again. Subclasses hook in through getLayoutId, onLoadFailed and onPageStarted.
 */
package com.ralvovio.demo.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.demo.R
import com.ralvovio.demo.widget.plus.PlusDefaultFrameLayout
import com.ralvovio.demo.widget.webview.CustomWebView

open class ParentPlusWebActivity : ParentActivity() {
    private var url: String? = null
    /**
     * Read in onStart to decide whether the progress bar appears when a load begins.
     */
    private var showProgress = true

    protected open fun onLoadFailed() {}

    public override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view).let {
            // The error view is inflated without a parent and starts hidden; onReceivedErrorCode
            // later calls showError to bring up the error state.
            it.errorView = LayoutInflater.from(this).inflate(R.layout.plus_page_error, null)
            it.errorView.visibility = View.GONE
            // This button reloads whatever page the web view currently holds, unlike the layout's
            // error listener, which loads the stored url.
            it.errorView.findViewById<View>(R.id.btnRefresh).setOnClickListener { v ->
                reloadWebView(v)
            }
        }
        findViewById<CustomWebView>(R.id.plus_content_view).run {
            setOnSafeSslError(true)
            addJsObject(this@ParentPlusWebActivity)
            // Views are looked up on the activity, not on the web view that is the receiver here
            setOnLoadingListener(object : CustomWebView.EmptyLoadingListener() {
                override fun onHideProgress() {
                    this@ParentPlusWebActivity.findViewById<ProgressBar>(R.id.web_progress).visibility = View.GONE
                }

                override fun onPageFinished2(view: WebView, url: String) {
                    super.onPageFinished2(view, url)
                    onPageFinished(view, url)
                }

                override fun onShowCustomView2(contentView: View, customViewCallback: WebChromeClient.CustomViewCallback) {
                    super.onShowCustomView2(contentView, customViewCallback)
                    onShowCustomView(contentView, customViewCallback)
                }

                override fun onReceivedError() {
                    // An error without a code shows the loading state rather than the error view,
                    // then lets subclasses react through onLoadFailed.
                    this@ParentPlusWebActivity.findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view).showLoading()
                    onLoadFailed()
                }

                override fun onHideCustomView2() {
                    super.onHideCustomView2()
                    onLoadFinished()
                }

                override fun onProgressChanged(newProgress: Int) {
                    this@ParentPlusWebActivity.findViewById<ProgressBar>(R.id.web_progress).progress = newProgress
                }

                override fun onPageStarted2(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted2(view, url, favicon)
                    onPageStarted(view, url, favicon)
                }

                override fun onReceivedErrorCode(errorCode: Int) {
                    this@ParentPlusWebActivity.findViewById<ProgressBar>(R.id.web_progress).visibility = View.GONE
                    // INVISIBLE keeps the web view's space in the layout; onStart sets it VISIBLE
                    // again when the next load begins.
                    this@ParentPlusWebActivity.findViewById<CustomWebView>(R.id.plus_content_view).visibility = View.INVISIBLE
                    this@ParentPlusWebActivity.findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view).showError()
                }

                override fun onStart() {
                    if (showProgress) this@ParentPlusWebActivity.findViewById<ProgressBar>(R.id.web_progress).visibility = View.VISIBLE
                    this@ParentPlusWebActivity.findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view).setLoadingType(LoadType.Refresh)
                    this@ParentPlusWebActivity.findViewById<CustomWebView>(R.id.plus_content_view).visibility = View.VISIBLE
                }
            })
        }
        findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view).run {
            setLoadMoreEnabled(false)
            setRefreshEnabled(false)
            setOnRefreshListener {
                refreshUrl()
            }
            setOnErrorListener {
                retryUrl()
            }
        }
        if (intent.hasExtra("title")) setToolbarTitle(intent.getStringExtra("title"))
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url")
            // Each key of the header bundle becomes a map entry read with getString, so a missing
            // or null value maps to an empty string; with no header extra the map is null and
            // loadUrl sends an empty one.
            loadUrl(url, intent.getBundleExtra("header")?.run {
                HashMap<String, String>().apply {
                    this@run.keySet().forEach { key ->
                        put(key, getString(key, ""))
                    }
                }
            })
        }
        // If both the url and data extras are present, the HTML loads into the same view after the
        // url.
        if (intent.hasExtra("data")) {
            loadHtml(intent.getStringExtra("data"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before initView runs, or its findViewById lookups cannot find
        // the web and refresh views.
        setContentView(getLayoutId())
    }

    override fun onDestroy() {
        super.onDestroy()
        // No field holds the web view, so it is looked up again by id before it is destroyed.
        findViewById<CustomWebView>(R.id.plus_content_view).destroy()
    }

    protected fun onPageFinished(view: WebView, url: String) {}

    protected open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    protected fun onLoadFinished() {}

    protected open fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    fun loadHtml(html: String?) {
        // A null html loads an empty document.
        findViewById<CustomWebView>(R.id.plus_content_view).loadData(html ?: "", "text/html", "UTF-8")
    }

    fun loadUrl(url: String?, header: Map<String, String>? = null) {
        // Empty or null input returns at once and leaves the stored url unchanged.
        if (TextUtils.isEmpty(url)) return
        this.url = url
        if (!url!!.startsWith("http://") && !url!!.startsWith("https://")) {
            this.url = "http://$url"
        }
        findViewById<CustomWebView>(R.id.plus_content_view).loadUrl(this.url ?: "", header ?: HashMap())
    }

    protected fun onShowCustomView(contentView: View, customViewCallback: WebChromeClient.CustomViewCallback) {}

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first steps through the web view's history; only when there is none is the key
        // passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<CustomWebView>(R.id.plus_content_view).canGoBack()
        ) {
            findViewById<CustomWebView>(R.id.plus_content_view).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun reloadWebView(v: View) {
        findViewById<CustomWebView>(R.id.plus_content_view).reload()
    }

    private fun refreshUrl() {
        // Loads the stored url again with no headers, so an empty map is sent.
        loadUrl(url)
    }

    private fun retryUrl() {
        // Does the same as refreshUrl but is wired to the refresh layout's error listener.
        loadUrl(url)
    }
}
