package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ralvovio.demo.ui.ParentPlusWebActivity
import com.ralvovio.demo.ui.ParentPlusWebPayActivity

/** Opens the app's screens by name; screens of other parts are named by class so each part builds alone. */
object Navigator {
    private const val UI = "com.ralvovio.demo.ui."

    private fun screen(context: Context, name: String, vararg extras: Pair<String, Any?>): Intent =
        ActivityLauncher.intent(context, Intent().setClassName(context, name), *extras)

    @JvmStatic
    fun open(context: Context, name: String, vararg extras: Pair<String, Any?>) =
        context.startActivity(screen(context, name, *extras))

    @JvmStatic
    fun openMain(activity: Activity) = ActivityLauncher.launch(activity, MainActivity::class.java)

    /** The sign-in screen's way to sign-up, whose result signs the new user in. */
    @JvmStatic
    fun openSignInForResult(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(screen(activity, UI + "SignUpActivity"), requestCode)

    @JvmStatic
    fun openForgetPassword(context: Context) = open(context, UI + "ForgetActivity")

    @JvmStatic
    fun gotoLogin(context: Context) = open(context, UI + "SignInActivity")

    @JvmStatic
    fun openWeb(context: Context, title: String, url: String) = gotoWebView(context, title, url)

    /** A web page; a payment page closes itself when the gateway returns to the panel. */
    @JvmStatic
    fun gotoWebView(context: Context, title: String, url: String?, fromPayment: Boolean = false) =
        ActivityLauncher.launch(context, if (fromPayment) ParentPlusWebPayActivity::class.java else ParentPlusWebActivity::class.java, "title" to title, "url" to url)

    /** A page of HTML given as text. */
    @JvmStatic
    fun gotoWebContent(context: Context, title: String, content: String?, fromPayment: Boolean = false) =
        ActivityLauncher.launch(context, if (fromPayment) ParentPlusWebPayActivity::class.java else ParentPlusWebActivity::class.java, "title" to title, "data" to content)

    @JvmStatic
    fun shareApp(context: Context, packageName: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            .putExtra(Intent.EXTRA_TEXT, "market://details?id=$packageName")
        context.startActivity(ActivityLauncher.intent(context, Intent.createChooser(send, context.getString(R.string.app_name))))
    }
}
