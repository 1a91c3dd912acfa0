/*
 * Drives the store, order, recharge and checkout screens under Robolectric against TestServer,
 * then checks both the views and the orders that DataStores.netDataStore returns. The private
 * helpers share one pattern: each polls with waitFor until a view holder, a started intent or a
 * dialog appears, so assertions run only after asynchronous answers have landed. A purchase is
 * completed in a fixed order: the test waits for the dialog's amount, picks a pay type, reads the
 * pay page that was started over HTTP, and only then presses confirm. CheckoutHelper is called
 * directly to check which screen, dialog or toast each pay system and checkout style leads to.
 */
package com.ralvovio.demo.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ralvovio.demo.DataStores
import com.ralvovio.demo.MainActivity
import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.TestServer.open
import com.ralvovio.demo.TestServer.toast
import com.ralvovio.demo.TestServer.waitFor
import com.ralvovio.demo.TestServer.withConfig
import com.ralvovio.demo.utils.CheckoutHelper
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.remote.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The store, buying a plan, my orders, recharging and the checkout routes, as a signed-in user drives them. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * A getter rather than a stored value, so each use reads whatever DataStores.netDataStore
     * holds at that moment, after the test has signed in.
     */
    private val store get() = DataStores.netDataStore

    /**
     * Waits until the list has bound a holder at position i and returns its item view; the !!
     * relies on waitFor having seen that holder.
     */
    private fun row(list: RecyclerView, i: Int): View {
        waitFor("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Throws if this view holds no TextView with that id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Each poll pops one intent off the activity's started queue and keeps the first non-null one,
     * so an intent started earlier and not yet taken would be returned instead; callers use this
     * right after the click that opens the pay page. Throws if the intent has no "url" extra.
     */
    private fun startedUrl(activity: Activity): String {
        var intent: Intent? = null
        waitFor("page") { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!.getStringExtra("url")!!
    }

    /**
     * Loads every order synchronously and returns the status of the one with this number; first
     * throws NoSuchElementException if none matches.
     */
    private fun status(no: String) = store.getOrders().toBlocking().single().first { it.no == no }.status

    private fun payThroughPurchaseDialog(host: Activity, amount: String) {
        waitFor("purchase dialog") { ShadowDialog.getLatestDialog() is PurchaseDialog }
        val dialog = ShadowDialog.getLatestDialog() as PurchaseDialog
        // The amount is filled in only after the order detail arrives, so the wait is on the exact
        // text, for example "22.00", not on the view existing.
        waitFor("order detail") { dialog.window!!.decorView.text(R.id.textAmount) == amount }
        row(dialog.findViewById(R.id.recycler), 0).performClick()
        // The pay page that the row click started on host is fetched over HTTP before confirm is
        // pressed, the order a user who visits the page and returns would follow.
        URL(startedUrl(host)).readText()
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        // The dialog hiding is the only signal here that confirm went through.
        waitFor("paid") { !dialog.isShowing }
    }

    @Test
    fun buyAPlanWithAPromoCodeFromTheStore() {
        TestServer.signIn("store@panel.example")
        val main = open(MainActivity::class.java)
        // PlusDefaultRecyclerView exposes its inner RecyclerView as recycler; row 0 is the first
        // plan listed.
        val plan = row(main.findViewById<PlusDefaultRecyclerView>(R.id.recycler).recycler, 0)
        assertEquals("Basic", plan.text(R.id.textName))
        assertEquals("￥10.00 / Monthly", plan.text(R.id.textPrice))
        plan.findViewById<View>(R.id.btnPurchase).performClick()
        // The purchase click starts OrderActivity; that intent is popped from main's queue and
        // used to build the screen, so it carries the plan that was clicked.
        val order = open(OrderActivity::class.java, shadowOf(main).nextStartedActivity)
        val view = order.window.decorView
        // Row 1 of the cycle group is the second pay cycle; the order name joins plan and cycle,
        // as in Basic&Quarterly.
        row(order.findViewById(R.id.cycleGroup), 1).findViewById<View>(R.id.layout).performClick()
        assertEquals("Basic&Quarterly", view.text(R.id.textOrderName))
        // a code the panel doesn't know is refused
        order.findViewById<EditText>(R.id.inputPromo).setText("NOPE")
        order.findViewById<View>(R.id.btnPromo).performClick()
        toast("No such promo code")
        assertEquals(View.GONE, order.findViewById<View>(R.id.layoutDiscount).visibility)
        order.findViewById<EditText>(R.id.inputPromo).setText("SAVE5")
        order.findViewById<View>(R.id.btnPromo).performClick()
        // Applying the code is asynchronous, so the wait is on the discount text; once it reads
        // -5.00 the total reads 22.00, the same figure the purchase dialog must show below.
        waitFor("discount") { view.text(R.id.textDiscount) == "-5.00" }
        assertEquals("22.00", view.text(R.id.textAmount))
        order.findViewById<View>(R.id.btnPurchase).performClick()
        payThroughPurchaseDialog(order, "22.00")
        // The order screen finishes itself once the dialog reports payment.
        assertTrue(order.isFinishing)
        // first() takes the head of the order list, the order this test just paid, whose status
        // must read 1.
        assertEquals(1, store.getOrders().toBlocking().single().first().status)
    }

    @Test
    fun storeLoadsThePlansOnceTheUserSignsIn() {
        TestServer.start()
        // The server runs but no user is signed in, so the main screen's plan request carries no
        // session.
        TestServer.guest()
        val main = open(MainActivity::class.java)
        val list = main.findViewById<PlusDefaultRecyclerView>(R.id.recycler).recycler
        // The cookie being null marks that the guest request has been answered; only after that
        // does an empty list prove anything.
        waitFor("answer") { SessionManager.instance.cookie == null }
        assertEquals(0, list.adapter!!.itemCount)
        // Signing in later must fill the same open list, without reopening the screen.
        TestServer.signIn("late@panel.example")
        assertEquals("Basic", row(list, 0).text(R.id.textName))
        // a row that showed a priced plan, bound again to a plan without a pay cycle, shows no price
        @Suppress("UNCHECKED_CAST")
        (list.findViewHolderForAdapterPosition(0) as PlusViewHolder<Plan>).bind(0, Plan().apply { name = "Free" })
        assertEquals("", row(list, 0).text(R.id.textPrice))
    }

    @Test
    fun closingAnUnpaidOrdersDialogCancelsTheOrder() {
        TestServer.signIn("closer@panel.example")
        // a plan without pay cycles still opens its order screen
        assertEquals("Free", open(OrderActivity::class.java, Intent().putExtra("data", Plan().apply { name = "Free" })).window.decorView.text(R.id.textName))
        // The plan is loaded with id "3" and passed both as the "data" extra and as "id".
        val plan = store.getPlan("3").toBlocking().single()
        val order = open(OrderActivity::class.java, Intent().putExtra("data", plan).putExtra("id", "3"))
        order.findViewById<View>(R.id.btnPurchase).performClick()
        waitFor("purchase dialog") { ShadowDialog.getLatestDialog() is PurchaseDialog }
        // The dialog is closed without paying, so the order its opening created stays unpaid.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClose).performClick()
        val no = store.getOrders().toBlocking().single().first().no
        // Cancelling happens in the background, so the status is polled until it reads 2, the
        // value the cancel checks in this class expect.
        waitFor("cancel") { status(no) == 2 }
    }

    @Test
    fun myOrdersPayOnePendingOrderAndCancelAnother() {
        TestServer.signIn("orders@panel.example")
        // Two orders for plan "2" are created straight through the store, by month and by quarter;
        // createOrder returns the order number that status() looks up.
        val basic = store.createOrder("month_price", "2", null).toBlocking().single()
        val quarter = store.createOrder("quarter_price", "2", null).toBlocking().single()
        val orders = open(OrderListActivity::class.java)
        val list = orders.findViewById<PlusDefaultRecyclerView>(R.id.recycler).recycler
        // the newest first: Basic by the quarter, then by the month; each row names the plan
        assertEquals(listOf("Basic", "Basic"), (0..1).map { row(list, it).text(R.id.textName) })
        assertEquals("Pending payment", row(list, 1).text(R.id.textStatus))
        row(list, 1).findViewById<View>(R.id.btnPurchase).performClick()
        payThroughPurchaseDialog(orders, "10.00")
        // The row's status text changes in place, so the list refreshes without the screen being
        // reopened.
        waitFor("paid row") { row(list, 1).text(R.id.textStatus) == "Paid" }
        assertEquals(1, status(basic))
        row(list, 0).findViewById<View>(R.id.btnCancel).performClick()
        waitFor("cancelled row") { row(list, 0).text(R.id.textStatus) == "Cancelled" }
        assertEquals(2, status(quarter))
        // A cancelled row hides its cancel button.
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.btnCancel).visibility)
    }

    @Test
    fun rechargeTheBalanceThroughTheQrDialog() {
        TestServer.signIn("recharge@panel.example")
        val recharge = open(PayRechargeActivity::class.java)
        recharge.findViewById<EditText>(R.id.inputMoney).setText("12")
        // With 12 in the amount field, picking the first pay type opens the QR checkout dialog.
        row(recharge.findViewById(R.id.recyclerPayType), 0).performClick()
        waitFor("QR dialog") { ShadowDialog.getLatestDialog() is CheckoutDialog }
        val dialog = ShadowDialog.getLatestDialog() as CheckoutDialog
        // The dialog shows the amount as typed, "￥12", while the balance further on reads "12.00".
        assertEquals("￥12", dialog.window!!.decorView.text(R.id.textMoney))
        val code = (dialog.findViewById<ImageView>(R.id.imageCode).drawable as BitmapDrawable).bitmap
        // The QR bitmap decodes to the pay address, which is fetched before confirm is pressed.
        URL(decodeQr(code)).readText()
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        toast("Payment received")
        waitFor("balance") { recharge.window.decorView.text(R.id.textBalance) == "12.00" }
        // a second dialog reports only its own query: nothing as it opens, one answer to an early "I have paid"
        ShadowToast.reset()
        row(recharge.findViewById(R.id.recyclerPayType), 0).performClick()
        // The identity check skips the first dialog, which stays the latest until the new one
        // shows.
        waitFor("second QR dialog") { ShadowDialog.getLatestDialog().let { it is CheckoutDialog && it !== dialog } }
        val second = ShadowDialog.getLatestDialog() as CheckoutDialog
        assertTrue(second.isShowing && ShadowToast.shownToastCount() == 0)
        second.findViewById<View>(R.id.btnConfirm).performClick()
        toast("The payment has not arrived yet")
        // Exactly one toast: the answer to this click and none left over from the first dialog's
        // queries.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /**
     * Builds a Payment with the given address and type, "link" by default, and a custom pay type
     * named "Pay" whose system number chooses the checkout route.
     */
    private fun payment(system: Int, url: String?, type: String? = "link") =
        Payment().also { it.url = url; it.type = type; it.payType = PayType.custom("Pay", system) }

    @Test
    fun checkoutRoutesByPaySystemAndCheckoutStyle() {
        TestServer.signIn("routes@panel.example")
        val host = open(PayRechargeActivity::class.java)
        // Each call pops the next intent host started, or null when there is none, which
        // assertNull below relies on.
        val next = { shadowOf(host).nextStartedActivity }
        // amounts between 0 and 5 are refused for pay system 7; 5 itself goes to the pay page
        CheckoutHelper.checkout(host, payment(7, "https://pay.example/1"), "3", listener = null)
        toast("This pay type takes amounts of 5 or more")
        assertNull(next())
        CheckoutHelper.checkout(host, payment(7, "https://pay.example/1"), "5", listener = null)
        // "5" passes the lower bound, so the pay page opens in ParentPlusWebPayActivity.
        assertEquals(ParentPlusWebPayActivity::class.java.name, next().component!!.className)
        // a page's address opens as a page, any other text as content
        CheckoutHelper.checkout(host, payment(3, "http://pay.example/2"), "9", listener = null)
        assertEquals("http://pay.example/2", next().getStringExtra("url"))
        CheckoutHelper.checkout(host, payment(3, "<form></form>"), "9", listener = null)
        assertEquals("<form></form>", next().getStringExtra("data"))
        // system 10 hands the address to the browser
        CheckoutHelper.checkout(host, payment(10, "https://pay.example/3"), "9", listener = null)
        next().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://pay.example/3", it.dataString) }
        // the QR dialog needs a code
        CheckoutHelper.checkout(host, payment(0, ""), "9", listener = null)
        toast("The payment gave no QR code")
        // checkout style 5 picks by the payment's type
        withConfig("malio_plans", 5) {
            // The same system 10 that handed its address to the browser above now opens the QR
            // dialog, because the type is "qrcode".
            CheckoutHelper.checkout(host, payment(10, "https://pay.example/4", "qrcode"), "9", listener = null)
            waitFor("QR dialog") { ShadowDialog.getLatestDialog() is CheckoutDialog && ShadowDialog.getLatestDialog().isShowing }
            // With type "link", system 10 now goes to the pay page instead of the browser.
            CheckoutHelper.checkout(host, payment(10, "https://pay.example/5"), "9", listener = null)
            assertEquals(ParentPlusWebPayActivity::class.java.name, next().component!!.className)
        }
    }

    @Test
    fun payTypesFollowThePaymentConfig() {
        // Name and system of each pay type that CheckoutHelper builds from payment_config.
        fun names() = CheckoutHelper.getPayTypes().map { it.name to it.system }
        withConfig("payment_config", JSONObject().fluentPut("Alipay", 2).fluentPut("Wechat", 2)) {
            // Both keys at 2 merge into one entry with system 2.
            assertEquals(listOf("Alipay/WeChat Pay" to 2), names())
        }
        withConfig("payment_config", JSONObject().fluentPut("Alipay", 5).fluentPut("Wechat", 0)) {
            // Alipay at 5 with Wechat at 0 gives one general entry with system 5.
            assertEquals(listOf("Online payment" to 5), names())
        }
        withConfig("payment_config", JSONObject().fluentPut("Alipay", 1).fluentPut("Wechat", 0)) {
            // Alipay at 1 gives one Alipay entry whose system is 0, not 1.
            assertEquals(listOf("Alipay" to 0), names())
        }
    }

    @Test
    fun payPageClosesWhenItComesBackToThePanel() {
        val panel = TestServer.start()
        // No user signs in; loading the remote config is what gives the app the panel's address to
        // compare pages against.
        RemoteConfigManager.loadConfig().toBlocking().single()
        val page = open(ParentPlusWebPayActivity::class.java, Intent().putExtra("title", "Pay").putExtra("url", "https://pay.example/6"))
        assertEquals("Pay", page.supportActionBar!!.title)
        // onPageStarted is found with getDeclaredMethod and made accessible, then called with a
        // null WebView and a null favicon.
        val started = ParentPlusWebPayActivity::class.java.getDeclaredMethod("onPageStarted",
            android.webkit.WebView::class.java, String::class.java, Bitmap::class.java).apply { isAccessible = true }
        // Another page on the pay site keeps the activity open.
        started.invoke(page, null, "https://pay.example/6/next", null)
        assertTrue(!page.isFinishing)
        // An address under the panel's url finishes the pay page.
        started.invoke(page, null, panel.url + "/#/order", null)
        assertTrue(page.isFinishing)
    }
}
