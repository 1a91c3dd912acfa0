/*
 * Tests the ticket screens and holds the helpers that the other screen tests in this package call.
 * until runs the main looper in 5 ms steps until a condition holds and fails after 15 seconds;
 * open builds an activity through setup and then drains the looper; RecyclerView.row measures and
 * lays the list out 1080 pixels wide so holders exist before they are looked up. The first test
 * creates, lists, replies to, reopens and closes one ticket, and the second checks the message
 * shown when the fields are empty.
 */
package com.ralvovio.demo.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until the condition holds (the screens' requests answer on it). */
fun until(condition: () -> Boolean) {
    // The deadline is fixed once, 15 seconds from the start, and checked before each looper pass.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        // idle runs everything queued on the main looper; the sleep gives background threads time
        // to post their answers.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

fun RecyclerView.row(position: Int): View {
    // Exactly 1080 wide and at most 5000 high: a RecyclerView binds holders only during layout, so
    // without this findViewHolderForAdapterPosition can return null.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    // Throws if the position is outside the adapter or below the 5000 pixels that were laid out.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class TicketScreensTest {

    @Test
    fun ticketIsCreatedListedRepliedAndClosed() {
        val panel = TestServer.signIn("ticket-ui@panel.example")
        val create = open(TicketCreateActivity::class.java)
        create.findViewById<EditText>(R.id.inputTitle).setText("Slow lines")
        create.findViewById<EditText>(R.id.inputContent).setText("Every line is slow")
        create.findViewById<View>(R.id.btnConfirm).performClick()
        // The create screen finishes once the ticket has been accepted.
        until { create.isFinishing }

        val list = open(TicketListActivity::class.java)
        val rows = list.findViewById<com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView>(R.id.recycler).recycler
        until { rows.adapter!!.itemCount == 1 }
        val row = rows.row(0)
        // The row title reads "#<id> - <title>", so the id is the text between "#" and the first
        // space.
        val id = row.text(R.id.textName).substringAfter("#").substringBefore(" ")
        assertEquals("#$id - Slow lines", row.text(R.id.textName))
        assertEquals("Open", row.text(R.id.textStatus))
        // The panel answers before the ticket is opened, so the detail screen loads with the
        // reply.
        panel.answerTicket(id, "We are on it")
        row.findViewById<View>(R.id.btnView).performClick()

        // The intent from the view click is kept so that the same ticket can be opened twice.
        val intent = shadowOf(list).nextStartedActivity
        val replies = open(TicketActivity::class.java, intent).findViewById<RecyclerView>(R.id.recycler)
        // Three items: a header at 0 holding the state and the reply and close buttons, then the
        // reply and the opening message.
        until { replies.adapter!!.itemCount == 3 }
        assertEquals("Replied", replies.row(0).text(R.id.textState))
        // newest first: the service's reply, which has no user name on it, then the opening message
        assertEquals(null, replies.row(1).findViewById<View>(R.id.textName))
        assertEquals("Every line is slow", replies.row(2).text(R.id.textContent))
        replies.row(0).findViewById<View>(R.id.btnReply).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input).setText("Thanks")
        dialog.findViewById<View>(R.id.btnSend).performClick()
        // Sending adds a fourth item, and the dialog closes.
        until { replies.adapter!!.itemCount == 4 }
        assertTrue(!dialog.isShowing)
        // the user's own reply comes first, under the user's name
        val mine = replies.row(1)
        assertEquals("Thanks", mine.text(R.id.textContent))
        // orEmpty makes the expected name empty text when no user is stored.
        assertEquals(SessionManager.instance.user().orEmpty(), mine.text(R.id.textName))
        // opened again, the ticket keeps that order
        val order = (1..3).map { replies.row(it).text(R.id.textContent) }
        val again = open(TicketActivity::class.java, intent).findViewById<RecyclerView>(R.id.recycler)
        until { again.adapter!!.itemCount == 4 && (1..3).map { again.row(it).text(R.id.textContent) } == order }

        // Closing acts on the first screen; once closed, its header hides the reply button.
        replies.row(0).findViewById<View>(R.id.btnClose).performClick()
        until { replies.row(0).findViewById<View>(R.id.btnReply).visibility == View.GONE }
        assertEquals("Closed", replies.row(0).text(R.id.textState))
    }

    @Test
    fun emptyFieldsShowTheirMessage() {
        TestServer.signIn("ticket-ui@panel.example")
        val create = open(TicketCreateActivity::class.java)
        create.findViewById<View>(R.id.btnConfirm).performClick()
        // Waits for any toast; with both fields empty, the one shown must be the title message.
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Missing title", ShadowToast.getTextOfLatestToast())
        assertTrue(!create.isFinishing)
    }
}
