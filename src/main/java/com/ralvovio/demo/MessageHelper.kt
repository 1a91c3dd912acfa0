/*
 * Shows toasts and one reusable, non-cancelable progress dialog for a screen, and every call is
 * skipped when no activity was given. The dialog is built on the first showLoading and then kept,
 * so repeated shows and hides reuse it. Nothing is shown on a finishing activity.
 */
package com.ralvovio.demo

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import android.widget.Toast

/** Toasts and the loading dialog of one screen. */
class MessageHelper(private val activity: Activity?) {
    private var loading: Dialog? = null

    fun showToast(text: String) {
        activity?.let { Toast.makeText(it.applicationContext, text, Toast.LENGTH_SHORT).show() }
    }

    fun showToastRes(resId: Int) {
        activity?.let { showToast(it.getString(resId)) }
    }

    fun showLoading() {
        val host = activity ?: return
        if (host.isFinishing) return
        val dialog = loading ?: Dialog(host).apply {
            setContentView(ProgressBar(host))
            setCancelable(false)
        }.also { loading = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        loading?.takeIf { it.isShowing }?.dismiss()
    }
}
