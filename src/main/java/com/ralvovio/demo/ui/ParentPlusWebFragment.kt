/*
 * Fragment counterpart of the web activity, working on the fragment's own view instead of the
 * window. onViewCreated sets up the error view, the loading listener and the refresh layout, then
 * loads the url argument with an optional header bundle. Listener callbacks reach views through
 * the nullable view property, so they have no effect once the view is gone. onBackPressed lets the
 * caller walk the web history before its own back handling. The url field keeps the last
 * normalized address for refresh and retry.
 */
package com.ralvovio.demo.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.demo.R
import com.ralvovio.demo.widget.plus.PlusDefaultFrameLayout
import com.ralvovio.demo.widget.webview.CustomWebView

open class ParentPlusWebFragment : ParentFragment() {
    private var url: String? = null
    private var showProgress = true

    override fun onBackPressed(): Boolean {
        // Returns true after stepping back in the web history, so the caller can skip its own back
        // handling; returns false when there is no history.
        if (requireView().findViewById<CustomWebView>(R.id.plus_content_view).canGoBack()) {
            requireView().findViewById<CustomWebView>(R.id.plus_content_view).goBack()
            return true
        }
        return false
    }

    protected open fun getLayoutId(): Int {
        return R.layout.fragment_web_view
    }

    fun loadUrl(url: String?, header: Map<String, String>? = null) {
        // Empty input returns before requireView is reached; after this point, a call made before
        // the view exists or after it is destroyed throws IllegalStateException.
        if (TextUtils.isEmpty(url)) return
        this.url = url
        if (!url!!.startsWith("http://") && !url!!.startsWith("https://")) {
            this.url = "http://$url"
        }
        requireView().findViewById<CustomWebView>(R.id.plus_content_view).loadUrl(this.url ?: "", header ?: HashMap())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view may already be null at this point, so the web view is destroyed only if it can
        // still be found.
        view?.findViewById<CustomWebView>(R.id.plus_content_view)?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view).run {
            // The error view is inflated without a parent and stays hidden until the layout shows
            // its error state.
            errorView = LayoutInflater.from(this@ParentPlusWebFragment.context).inflate(R.layout.plus_page_error, null)
            errorView.visibility = View.GONE
            errorView.findViewById<View>(R.id.btnRefresh).setOnClickListener { v ->
                reloadWebView(v)
            }
        }
        (requireView().findViewById<CustomWebView>(R.id.plus_content_view)).run {
            setOnSafeSslError(true)
            addJsObject(this@ParentPlusWebFragment)
            // Callbacks may arrive after the fragment's view is gone, so every lookup is null-safe
            setOnLoadingListener(object : CustomWebView.EmptyLoadingListener() {
                // Set to false at each page start and to true when that page finishes; only
                // onReceivedErrorCode reads it.
                private var pageLoaded = false
                override fun onHideProgress() {
                    this@ParentPlusWebFragment.view?.findViewById<ProgressBar>(R.id.web_progress)?.visibility = View.GONE
                }

                override fun onPageFinished2(view: WebView, url: String) {
                    super.onPageFinished2(view, url)
                    onPageFinished(view, url)
                    pageLoaded = true
                }

                override fun onShowCustomView2(contentView: View, customViewCallback: WebChromeClient.CustomViewCallback) {
                    super.onShowCustomView2(contentView, customViewCallback)
                    onShowCustomView(contentView, customViewCallback)
                }

                override fun onReceivedError() {
                    this@ParentPlusWebFragment.view?.findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view)?.showLoading()
                    onLoadFailed()
                }

                override fun onHideCustomView2() {
                    super.onHideCustomView2()
                    onLoadFinished()
                }

                override fun onProgressChanged(newProgress: Int) {
                    this@ParentPlusWebFragment.view?.findViewById<ProgressBar>(R.id.web_progress)?.progress = newProgress
                }

                override fun onPageStarted2(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted2(view, url, favicon)
                    onPageStarted(view, url, favicon)
                    pageLoaded = false
                }

                override fun onReceivedErrorCode(errorCode: Int) {
                    if (pageLoaded) return
                }

                override fun onStart() {
                    // Each lookup stops at a null view, so nothing here runs after the view has
                    // been destroyed.
                    if (showProgress) this@ParentPlusWebFragment.view?.findViewById<ProgressBar>(R.id.web_progress)?.visibility = View.VISIBLE
                    this@ParentPlusWebFragment.view?.findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view)?.setLoadingType(LoadType.Refresh)
                    this@ParentPlusWebFragment.view?.findViewById<CustomWebView>(R.id.plus_content_view)?.visibility = View.VISIBLE
                }
            })
        }
        requireView().findViewById<PlusDefaultFrameLayout>(R.id.plus_refresh_view).run {
            setLoadMoreEnabled(false)
            setRefreshEnabled(false)
            setOnRefreshListener {
                refreshUrl()
            }
            setOnErrorListener {
                retryUrl()
            }
        }
        // Only the url and header arguments are read here; unlike the activity, no title or HTML
        // data is taken.
        if (arguments?.containsKey("url") == true) {
            url = arguments?.getString("url")
            // Missing or null header values become empty strings; without a header bundle, loadUrl
            // sends an empty map.
            loadUrl(url, arguments?.getBundle("header")?.run {
                HashMap<String, String>().apply {
                    this@run.keySet().forEach { key ->
                        put(key, getString(key, ""))
                    }
                }
            })
        }
    }

    private fun reloadWebView(v: View) {
        // Reloads the page now in the web view, which can differ from the stored url after in-page
        // navigation.
        requireView().findViewById<CustomWebView>(R.id.plus_content_view).reload()
    }

    private fun refreshUrl() {
        // Loads the stored url again without headers.
        loadUrl(url)
    }

    private fun retryUrl() {
        loadUrl(url)
    }

    protected fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    protected open fun onLoadFailed() {}

    protected fun onLoadFinished() {}

    protected open fun onPageFinished(view: WebView, url: String) {}

    protected fun onShowCustomView(contentView: View, customViewCallback: WebChromeClient.CustomViewCallback) {}
}
