/*
 * Wraps a WebView and sets up JavaScript, storage, zoom and cache at construction; page events are
 * routed to one optional LoadingListener. initSettings installs a WebViewClient that reports
 * start, finish and errors through the notify methods. That client also routes payment, app-scheme
 * and session-host navigation, and cancels certificate errors either silently or through a dialog.
 * A WebChromeClient reports progress and the showing and hiding of custom views. The listener, the
 * interceptor and the SSL flag are plain fields read at callback time, so setting them later
 * affects only later events.
 */
package com.ralvovio.demo.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.safe.SafeWebView;
import android.widget.ZoomButtonsController;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralvovio.common.widget.dialog.MessageDialog;
import com.ralvovio.demo.Logger;
import com.ralvovio.demo.SessionManager;
import com.ralvovio.presentation.remote.RemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

public class CustomWebView extends SafeWebView {

    private ZoomButtonsController zoomController = null;

    /**
     * Holds the caller's context as passed in. The two-argument constructor builds the view itself
     * on a derived context, so this one is kept for dialogs and activity launches.
     */
    private Context appContext;

    /**
     * When true, untrusted-certificate errors from hosts containing the fragment checked in
     * onReceivedSslError are cancelled without a dialog. The default is false.
     */
    private boolean safeSslError = false;

    /**
     * When set, this interceptor takes over request-based interception completely, and its
     * response, including null, is returned as is.
     */
    private RequestInterceptor interceptor;

    public void setInterceptRequest(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public CustomWebView(Context context) {
        super(context);
        appContext = context;
        initZoomControls();
        initSettings();
    }

    private void initZoomControls() {
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(createConfigContext(context), attrs);
        appContext = context;
        initZoomControls();
        initSettings();
    }

    /**
     * Returns a context whose Configuration override is an empty Configuration.
     */
    private static Context createConfigContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }

    /**
     * 添加javascript Object
     */
    @SuppressLint("JavascriptInterface")
    public void addJsObject(Object object) {
        //分别映射到web端的androidEvent和androidWeb
        addJavascriptInterface(object, "androidWeb");
    }

    /**
     * Detaches, hides and empties the view before the platform teardown. Any Exception in those
     * steps is printed and dropped, so super.destroy still runs.
     */
    @Override
    public void destroy() {
        try {
            initZoomControls();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(CustomWebView.this);
            }
            setVisibility(View.GONE);
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destroy();
    }

    /**
     * Replaces the single listener. Passing null silences every notify method, because each one
     * checks for null first.
     */
    public void setOnLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnSafeSslError(boolean safeSslErrorResolve) {
        safeSslError = safeSslErrorResolve;
    }

    /**
     * This bridge is exposed to page scripts as androidEvent, alongside whatever addJsObject
     * exposes as androidWeb.
     */
    private JsNativeInterfaceImpl jsInterface;

    /**
     * Each constructor calls this once, after the zoom setup. It applies the settings, registers
     * the androidEvent bridge and installs both clients.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {

        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Wide viewport makes the page's viewport meta tag apply. With overview mode set below,
        // pages without that tag open zoomed out to fit the width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);

        // LOAD_DEFAULT uses cached resources while they have not expired and goes to the network
        // otherwise.
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(getContext().getApplicationContext().getDatabasePath(" ").getParent());
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString("");
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With this mode, a secure page never loads insecure sub-resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);

        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // This is a process-wide switch that makes drawing capture the whole page instead of only
        // the visible part.
        WebView.enableSlowWholeDocumentDraw();

        jsInterface = new JsNativeInterfaceImpl(getContext());
        addJavascriptInterface(jsInterface, "androidEvent");


        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingListener != null) {
                    loadingListener.onPageFinished2(view, url);
                }
                notifyLoadFinished();
                notifyPageReady();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingListener != null) {
                    loadingListener.onPageStarted2(view, url, favicon);
                }
                notifyPageStarted();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                notifyError(errorCode);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!getUrl().equals(request.getUrl().toString())) {
                        return;
                    }
                }
                notifyError(-1);
            }

            // Refuses the certificate and reports -1. The dialog and button arguments are unused,
            // which is why the silent path passes null and 0.
            private void cancelSslError(SslErrorHandler handler, DialogInterface dialog, int whichButton) {
                handler.cancel();
                notifyError(-1);
            }

            /**
             * invoked when WebView encounters a SSL certificate error.
             */
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                if (safeSslError) {
                    /**
                     * 安全状态下对mars的ssl错误不提示，直接取消
                     *
                     */
                    if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                        // If the URL yields no host, errorHost stays null and the silent cancel is
                        // skipped.
                        String errorHost = error.getUrl() != null ? Uri.parse(error.getUrl()).getHost() : null;
                        if (errorHost != null && errorHost.contains("mars.")) {
                            cancelSslError(handler, null, 0);
                            return;
                        }
                    }
                }

                if (appContext == null) {
                    return;
                }

                // The dialog has only a cancel button, and releasing the back key also cancels, so
                // every answer it gives refuses the certificate.
                MessageDialog.Builder builder = new MessageDialog.Builder(appContext);
                builder.setMessageText("ssl证书验证失败");
                builder.setCancelButton("取消", (dialog, whichButton) -> cancelSslError(handler, dialog, whichButton));
                builder.setKeyListener((dialog, keyCode, event) -> {
                    // Reacting only to ACTION_UP keeps one back press from cancelling and
                    // reporting twice.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        notifyError(-1);
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                });
                builder.create().show();
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (interceptor != null) {
                    return interceptor.intercept(request);
                }

                return interceptUri(request.getUrl());
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return interceptUri(Uri.parse(url));
            }

            // Returning null lets WebView fetch the resource itself, so without an interceptor no
            // request is altered.
            private WebResourceResponse interceptUri(Uri uri) {
                return null;
            }

            // Checks the URL host against the host of the configured base URL. It matches when the
            // two are equal ignoring case, or when the URL host is a subdomain, since the suffix
            // must begin with a dot. A host that only ends in the same letters, without the dot,
            // does not match. A missing host on either side, or an empty configured host, gives
            // false.
            private boolean isSessionHost(String url) {
                String host = Uri.parse(url).getHost();
                String sessionHost = Uri.parse(RemoteConfigManager.INSTANCE.getHost()).getHost();
                if (host == null || sessionHost == null || sessionHost.isEmpty()) {
                    return false;
                }
                return host.equalsIgnoreCase(sessionHost)
                        || host.toLowerCase().endsWith("." + sessionHost.toLowerCase());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                try {
                    // For this host, the same URL is reloaded with a Referer header set to the
                    // host of its redirect_url parameter. If building that header throws, the URL
                    // falls through and is later loaded by the https branch.
                    if (url.startsWith("https://wx.tenpay.com")) {
                        //微支付逻辑
                        try {

                            Uri uri = Uri.parse(url);
                            String redirectUrl = uri.getQueryParameter("redirect_url");
                            Uri referUri = Uri.parse(redirectUrl);
                            String referer = referUri.getHost();

                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", referer);

                            loadUrl(url, extraHeaders);

                            return true;
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                    // Links with these app schemes are passed to whichever activity handles them.
                    // NEW_TASK is needed because appContext may not be an activity. If no activity
                    // handles the link, the exception is swallowed below.
                    if (url.startsWith("alipay:")
                            || url.startsWith("alipays:")
                    ) {
                        //唤起支付宝
                        appContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                        return true;
                    }

                    if (url.startsWith("weixin:")
                            || url.startsWith("wechat:")
                    ) {
                        appContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return true;
                    }

                    // For a logged-in user on the session host, the shared cookie store is cleared
                    // and the session cookie is written for this URL. The same value is also sent
                    // in both header spellings.
                    if (url.startsWith("http:")
                            || url.startsWith("https:")
                    ) {
                        //url对应的cookie需要同步

                        if (SessionManager.getInstance().isLoggedIn()
                                && isSessionHost(url)
                        ) {
                            if (view instanceof CustomWebView) {
                                CustomWebView customWebView = ((CustomWebView) view);

                                String cookie = SessionManager.getInstance().getCookie();

                                Map<String, String> extra = new HashMap<>();
                                extra.put("cookie", cookie);
                                extra.put("Cookie", cookie);

                                customWebView.clearCookies();
                                customWebView.syncCookie(url, SessionManager.getInstance().getCookie());
                                customWebView.loadUrl(url, extra);
                            } else {
                                view.loadUrl(url);
                            }
                        } else {
                            view.loadUrl(url);
                        }

                        return true;
                    }

                } catch (Exception e) {
                    //no op
                }

                // Any other scheme, or an exception raised above, ends here with the URL blocked.
                return true;
            }

            // The platform's default for this overload calls the string overload above with the
            // request URL, so both paths share its routing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                notifyError(error.getErrorCode());
            }
        });

        //如果需要支持全屏
        setWebChromeClient(new WebChromeClient() {
            // Progress is passed straight through as the 0 to 100 value WebView reports.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                notifyProgress(newProgress);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }

            // The platform default does nothing here, so full-screen content appears only if the
            // listener places the view.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (loadingListener != null) {
                    loadingListener.onShowCustomView2(view, callback);
                }

            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (loadingListener != null) {
                    loadingListener.onHideCustomView2();
                }
            }
        });

    }

    /**
     * start sends onPageStarted2 then onStart; finish sends onPageFinished2, onHideProgress and
     * onReady; errors send onReceivedError, onReceivedErrorCode and onHideProgress.
     */
    public interface LoadingListener {

        void onPageFinished2(WebView view, String url);

        void onPageStarted2(WebView view, String url, Bitmap favicon);

        void onProgressChanged(int newProgress);

        void onHideCustomView2();

        void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);

        void onStart();

        void onReceivedError();

        void onReceivedErrorCode(int errorCode);

        void onHideProgress();

        void onReady();
    }

    /**
     * Gives empty bodies for five of the ten callbacks. Subclasses must still implement
     * onProgressChanged, onStart, onReceivedError, onReceivedErrorCode and onHideProgress.
     */
    public static abstract class EmptyLoadingListener implements LoadingListener {

        @Override
        public void onPageFinished2(WebView view, String url) {
        }

        @Override
        public void onHideCustomView2() {
        }

        @Override
        public void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public void onPageStarted2(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReady() {
        }
    }

    private LoadingListener loadingListener;

    protected void notifyPageReady() {
        if (loadingListener != null)
            loadingListener.onReady();
    }

    protected void notifyLoadFinished() {
        if (loadingListener != null)
            loadingListener.onHideProgress();
    }

    protected void notifyPageStarted() {
        if (loadingListener != null)
            loadingListener.onStart();
    }

    protected void notifyProgress(int progress) {
        if (loadingListener != null)
            loadingListener.onProgressChanged(progress);
    }

    /**
     * Public so it can be called from outside the clients. The code is -1 for HTTP and certificate
     * failures, and otherwise WebView's own error code.
     */
    public void notifyError(int code) {
        if (loadingListener != null) {
            loadingListener.onReceivedError();
            loadingListener.onReceivedErrorCode(code);
            loadingListener.onHideProgress();
        }
    }

    /**
     * Runs on WebView's background thread. It returns a response, or null to let WebView load the
     * request itself.
     */
    public interface RequestInterceptor {
        WebResourceResponse intercept(WebResourceRequest request);
    }

    /**
     * Works on the process-wide CookieManager, so it empties cookies for every WebView in the app.
     * Acceptance is switched on first, including file-scheme cookies. Both removals run
     * asynchronously and only log their results.
     */
    public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);

        cookieManager.setAcceptThirdPartyCookies(CustomWebView.this, true);
        cookieManager.removeSessionCookies(result -> Logger.log("clear sc ---> " + result));
        cookieManager.removeAllCookies(result -> Logger.log("clear ac ---> " + result));
    }

    /**
     * The token is written as the raw cookie string for url, so it must already be in cookie form.
     * flush then writes the store to persistent storage.
     */
    public void syncCookie(String url, String token) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, token, value -> Logger.log("cookie ---> " + value));
        cookieManager.flush();
    }
}
