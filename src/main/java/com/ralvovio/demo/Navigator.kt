package com.ralvovio.demo

import android.content.Context
import android.content.Intent
import com.ralvovio.demo.ui.ParentPlusWebActivity
import com.ralvovio.demo.ui.ParentPlusWebPayActivity

/** Opens the app's screens. */
object Navigator {
    fun gotoLogin(context: Context) {
        start(context, Intent().setClassName(context, "com.ralvovio.demo.ui.SignInActivity"))
    }

    fun openWeb(context: Context, title: String, url: String) = gotoWebView(context, title, url)

    /** A web page; a payment's page closes itself when it comes back to the panel. */
    fun gotoWebView(context: Context, title: String, url: String?, fromPayment: Boolean = false) {
        val type = if (fromPayment) ParentPlusWebPayActivity::class.java else ParentPlusWebActivity::class.java
        start(context, Intent(context, type).putExtra("title", title).putExtra("url", url))
    }

    /** HTML content shown as a page. */
    fun gotoWebContent(context: Context, title: String, html: String?, fromPayment: Boolean = false) {
        val type = if (fromPayment) ParentPlusWebPayActivity::class.java else ParentPlusWebActivity::class.java
        start(context, Intent(context, type).putExtra("title", title).putExtra("data", html))
    }

    /** Shares the app's store page through the apps that send text. */
    fun shareApp(context: Context, packageName: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
        start(context, Intent.createChooser(send, null))
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
