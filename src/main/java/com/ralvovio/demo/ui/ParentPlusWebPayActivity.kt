/*
 * Extends the web activity so that every page start is checked against the remote host list, with
 * scheme prefixes removed on both sides.
 */
package com.ralvovio.demo.ui

import android.graphics.Bitmap
import android.webkit.WebView
import com.ralvovio.presentation.remote.RemoteConfigManager

open class ParentPlusWebPayActivity : ParentPlusWebActivity() {

    // Closes the page once it starts loading one of the configured hosts
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        RemoteConfigManager.hostList?.filter { it.isNotBlank() }?.map {
            it.replace("https://", "").replace("http://", "").trimEnd('/')
        }?.forEach {
            if (url?.replaceFirst("https://", "")?.replaceFirst("http://", "")?.startsWith(it) == true) finish()
        }
    }
}
