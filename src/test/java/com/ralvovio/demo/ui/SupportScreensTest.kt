/*
 * Checks the notice, invite, share, feedback and support chat screens under Robolectric, and
 * defines decodeQr, the QR reader that StoreTest also uses on codes the app draws. Most tests sign
 * in through TestServer, open a screen with open and read its rows with until and RecyclerView.row
 * from TicketScreensTest.kt, then compare texts, dialogs, the clipboard or started intents. Some
 * tests change state that outlives them, such as the config, the chat library's static context,
 * LoginPrefs or installed packages, and either set it back in finally or set it themselves before
 * checking.
 */
package com.ralvovio.demo.ui

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ralvovio.demo.LoginPrefs
import com.ralvovio.demo.MainActivity
import com.ralvovio.demo.R
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.utils.SupportChat
import com.ralvovio.presentation.remote.RemoteConfigManager
import im.crisp.client.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The text of a QR code that the app drew: the whole bitmap is the code (no camera picture around it). */
fun decodeQr(bitmap: Bitmap): String {
    // getPixels copies ARGB ints row by row, with a stride equal to the width, into one array of
    // width × height entries.
    val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
    // RGBLuminanceSource turns the ARGB pixels into gray levels, and HybridBinarizer splits those
    // into black and white.
    val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
    // PURE_BARCODE tells the reader that the image is only the code, so it reads the modules
    // straight off instead of searching a wider picture; decode throws if it finds no code.
    return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
}

@RunWith(RobolectricTestRunner::class)
class SupportScreensTest {
    /**
     * The Robolectric application, used for system services, string resources and the package
     * manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reread on each access; throws if nothing has been copied yet.
     */
    private val clipboard get() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun noticesAreListed() {
        // signIn returns the panel, on which a notice is added before any screen asks for notices.
        TestServer.signIn().addNotice("Maintenance", "Tonight at ten")
        val rows = open(NotificationActivity::class.java).findViewById<com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView>(R.id.recycler).recycler
        // Waits for two rows or more; the notice added here must be row 0.
        until { rows.adapter!!.itemCount > 1 }
        assertEquals("Maintenance", rows.row(0).text(R.id.textTitle))
        assertEquals("Tonight at ten", rows.row(0).text(R.id.textContent))
    }

    @Test
    fun latestNoticeShowsOnTheMainScreenWhenTheConfigAsksForIt() {
        TestServer.signIn().addNotice("Maintenance", "Tonight at ten")
        open(MainActivity::class.java)
        // The main screen shows the latest notice as an AlertDialog, so the check polls until the
        // latest dialog has that title.
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title?.toString() == "Maintenance" } == true }
        assertEquals("Tonight at ten", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
        TestServer.withConfig("notice", 0) {
            // Earlier dialogs are cleared so that a null latest dialog means none opened this
            // time.
            ShadowDialog.reset()
            open(MainActivity::class.java)
            // Two seconds of main-looper time let any delayed notice request answer before the
            // check.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            assertEquals(null, ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun inviteCodeAndRegisterLinkAreCopied() {
        val panel = TestServer.signIn()
        val code = panel.account(TestServer.EMAIL)!!.inviteCode
        val rows = open(InviteActivity::class.java).findViewById<RecyclerView>(R.id.recyclerBack)
        // Waiting on the rate text ensures the invite data has arrived before the rows are read.
        until { rows.row(0).text(R.id.textRate) == "10%" }
        // The code sits in a nested list inside row 0.
        val codeRow = rows.row(0).findViewById<RecyclerView>(R.id.recyclerCode).row(0)
        assertEquals(code, codeRow.text(R.id.textCode))
        codeRow.findViewById<View>(R.id.btnCopyCode).performClick()
        assertEquals(code, clipboard)
        codeRow.findViewById<View>(R.id.btnCopyLink).performClick()
        // The link is the config host with any trailing slash removed, then /#/register?code= and
        // the code; a host ending in "/" and code "ab" give host + "#/register?code=ab".
        assertEquals(RemoteConfigManager.host.removeSuffix("/") + "/#/register?code=$code", clipboard)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareQrCodeDecodesToTheShareUrl() {
        val panel = TestServer.signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.btnShare).performClick()
        // peek leaves the intent queued, so nextStartedActivity on the next line still gets it.
        until { shadowOf(main).peekNextStartedActivity() != null }
        val share = open(ShareActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("${panel.url}/#/register?code=${panel.account(TestServer.EMAIL)!!.inviteCode}", qrText(share))
        share.findViewById<View>(R.id.btnFeedback).performClick()
        val sent = shadowOf(share).nextStartedActivity
        // Either a chooser wrapping the send, or the send itself, is accepted; the intent's text
        // is the failure message.
        assertTrue(sent.toString(), sent.action == Intent.ACTION_CHOOSER || sent.action == Intent.ACTION_SEND)
        // a fetch that fails shows the panel's address, not the link fetched before
        LoginPrefs.instance.isAutoSignEnabled = false
        try {
            panel.expireSessions(TestServer.EMAIL)
            main.findViewById<View>(R.id.btnShare).performClick()
            until { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(RemoteConfigManager.host, qrText(open(ShareActivity::class.java, shadowOf(main).nextStartedActivity)))
        } finally {
            LoginPrefs.instance.isAutoSignEnabled = true
        }
    }

    /**
     * Decodes the bitmap shown in the share screen's qrCode view.
     */
    private fun qrText(share: ShareActivity) = decodeQr((share.findViewById<ImageView>(R.id.qrCode).drawable as BitmapDrawable).bitmap)

    @Test
    fun feedbackMailAndTelegram() {
        val feedback = open(FeedbackActivity::class.java)
        // With checkActivities(true), Robolectric throws for an intent that nothing resolves, so
        // the mail and Telegram buttons take their fallback paths.
        shadowOf(app).checkActivities(true)
        feedback.findViewById<View>(R.id.btnEmail).performClick()
        // no mail app: the address is offered for copying
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button copies the address; idle runs the posted work before the clipboard
        // is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("support@feedback.example", clipboard)
        feedback.findViewById<View>(R.id.btnTelegram).performClick()
        // With no app to open the group, the error string from resources is toasted.
        assertEquals(app.getString(R.string.error_telegram_group), ShadowToast.getTextOfLatestToast())

        // With checks off, started intents are recorded whether or not anything handles them.
        shadowOf(app).checkActivities(false)
        feedback.findViewById<View>(R.id.btnEmail).performClick()
        assertEquals("mailto:support@feedback.example", shadowOf(feedback).nextStartedActivity.dataString)
        // Installing this package makes the Telegram button aim its intent at it, with the group
        // link as data.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.thunderdog.challegram" })
        feedback.findViewById<View>(R.id.btnTelegram).performClick()
        val telegram = shadowOf(feedback).nextStartedActivity
        assertEquals("org.thunderdog.challegram" to "https://t.me/example_group", telegram.`package` to telegram.dataString)
    }

    @Test
    fun supportChatCarriesTheUsersData() {
        val panel = TestServer.signIn()
        // no chat key in the config: the chat is not configured (another test may have configured the chat before)
        im.crisp.client.Crisp::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, null)
        RemoteConfigManager.loadConfig().toBlocking().first()
        SupportChat.configure(app)
        assertEquals(null, im.crisp.client.Crisp.getContext())
        // Setting a key on the panel and loading the config again lets configure set up the chat.
        panel.config["crisp"] = "site-1"
        RemoteConfigManager.loadConfig().toBlocking().first()
        SupportChat.configure(app)
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.btnChat).performClick()
        val chat = open(ChatActivity::class.java, shadowOf(main).nextStartedActivity)
        // The chat screen's first content child is a TextView whose text must start with the site
        // line and hold the user's e-mail, device and class.
        val shown = (chat.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) as TextView
        assertTrue(shown.text.toString(), shown.text.startsWith("Chat site-1\n") && shown.text.contains("E-mail: ${TestServer.EMAIL}") && shown.text.contains("Device: Android 15 V1.0") && shown.text.contains("Class: Trial"))
        SupportChat.openChat(null) // no screen to start from: nothing opens
    }
}
