package com.ralvovio.demo

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import android.widget.Toast

/** A screen's messages: a loading dialog that can't be cancelled, and toasts. */
class MessageHelper(private val activity: Activity?) {
    private var loading: Dialog? = null

    fun showLoading() {
        val activity = activity ?: return
        if (loading == null) loading = Dialog(activity).apply { setContentView(ProgressBar(activity)); setCancelable(false) }
        if (!activity.isFinishing) loading?.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    fun showToast(text: String) {
        activity?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
    }

    fun showToastRes(res: Int) {
        activity?.let { Toast.makeText(it, res, Toast.LENGTH_SHORT).show() }
    }
}
