/*
 * Offers two feedback channels. The email button opens a mail app and falls back to a dialog that
 * can copy the address. The Telegram button opens the group in one of two known Telegram clients,
 * or shows a toast when neither opens it.
 */
package com.ralvovio.demo.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.CommonUtils
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.StringRes

class FeedbackActivity : ParentActivity() {

    companion object {
        /**
         * This is the path segment of the Telegram group link.
         */
        private const val BOT_NAME = "example_group"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_feedback)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(ResourceIds.btnEmail).setOnClickListener { onEmailClicked() }
        findViewById<TextView>(ResourceIds.btnTelegram).setOnClickListener { onTelegramClicked() }
    }

    private fun onEmailClicked() {
        try {
            val data = Uri.parse("mailto:support@feedback.example")
            // SENDTO with a mailto URI limits the choice to mail apps. With none installed,
            // startActivity throws and the dialog below is shown instead.
            val intent = Intent(Intent.ACTION_SENDTO).setData(data)
            startActivity(intent)
        } catch (e: Exception) {
            MessageDialog.Builder(self())
                .setTitleRes(StringRes.dialog_email_title)
                .setMessageText("support@feedback.example")
                .setPositiveButton(StringRes.dialog_email_copy) { dialog, _ ->
                    copyToClipboard("support@feedback.example")
                    dialog.dismiss()
                }
                .setNegativeButton(StringRes.text_cancel, null)
                .showDialog()
        }
    }

    private fun onTelegramClicked() {
        val data = Uri.parse("https://t.me/${BOT_NAME}")
        val intent = Intent(Intent.ACTION_VIEW, data)
        // The second client is tried only when the first is not installed, not when the first
        // fails to start.
        if (CommonUtils.isPackageInstalled(self(), "org.telegram.messenger")) {
            try {
                intent.setPackage("org.telegram.messenger")
                self().startActivity(intent)
                // Returning here skips the failure toast after a successful launch.
                return
            } catch (e: Exception) {
                // A launch failure is only logged and falls through to the toast.
                e.printStackTrace()
            }
        } else if (CommonUtils.isPackageInstalled(self(), "org.thunderdog.challegram")) {
            try {
                intent.setPackage("org.thunderdog.challegram")
                self().startActivity(intent)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // No Telegram client could open the link
        (self() as? ParentActivity)?.showToastById(StringRes.error_telegram_group)
    }

    private fun copyToClipboard(text: String) {
        val clipboard = self()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is plain text labelled "text".
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
    }


}
