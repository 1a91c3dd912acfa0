/*
 * Tests the chat client's EventBus by registering a dynamic proxy as its listener, which records
 * every listener call with its method name, its first argument and the thread it ran on. Events
 * are fed to the bus, and results are read back from the recorded calls and from the Session
 * singleton's message store. The listener is removed after each test, so later tests don't record
 * into an earlier instance's lists. The last two tests check Smiley's text-to-image conversion and
 * ThemeStyles' lookups after Crisp.configure.
 */
package im.crisp.client.internal

import android.os.Looper
import android.text.style.ImageSpan
import im.crisp.client.Crisp
import im.crisp.client.internal.bus.EventBus
import im.crisp.client.internal.content.MessageContent
import im.crisp.client.internal.display.Smiley
import im.crisp.client.internal.display.ThemeStyles
import im.crisp.client.internal.incoming.ComposeReceivedEvent
import im.crisp.client.internal.incoming.MessageReceivedEvent
import im.crisp.client.internal.incoming.SessionJoinedEvent
import im.crisp.client.internal.model.ChatMessage
import im.crisp.client.internal.store.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatFragmentsTest {
    private val calls = mutableListOf<Pair<String, Any?>>()
    private val threads = mutableMapOf<String, Thread>()
    /**
     * Every proxied call returns null, which fits listener methods that return nothing; calls
     * keeps every call in order, while threads keeps only the latest thread per method.
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventBus.Listener::class.java)) { _, m, args ->
        threads[m.name] = Thread.currentThread(); calls.add(m.name to args?.firstOrNull()); null
    } as EventBus.Listener
    private val bus = EventBus.getInstance().apply { addListener(listener) }

    @After
    fun tearDown() = bus.removeListener(listener)

    /**
     * Returns the first arguments of every call to one listener method, in call order.
     */
    private fun named(name: String) = calls.filter { it.first == name }.map { it.second }

    @Test
    fun busNotifiesListenerOfReceivedMessage() {
        // nanoTime gives each test's message its own fingerprint, so messages stored by other
        // tests in the shared Session don't collide with it.
        val message = ChatMessage(System.nanoTime(), MessageContent(), false)
        bus.onEvent(MessageReceivedEvent.from(message))
        assertEquals(listOf(message), named("onConversationUpdated"))
        assertTrue(Session.getInstance().hasMessage(message.fingerprint))
        // Sending the same message again must not notify a second time, because its fingerprint is
        // already stored.
        bus.onEvent(MessageReceivedEvent.from(message))
        assertEquals(1, named("onConversationUpdated").size)
        // no chat server here: the first listener learns that the socket is unavailable
        assertTrue(named("onFailure").isNotEmpty())
    }

    @Test
    fun typingMessageComesAndGoes() {
        bus.onEvent(ComposeReceivedEvent(ComposeReceivedEvent.Type.START))
        // START stores a message under a fixed fingerprint, and STOP removes it and reports it
        // through onConversationDeleted.
        assertTrue(Session.getInstance().hasMessage(-10003L))
        bus.onEvent(ComposeReceivedEvent(ComposeReceivedEvent.Type.STOP))
        assertFalse(Session.getInstance().hasMessage(-10003L))
        assertEquals(-10003L, (named("onConversationDeleted").single() as ChatMessage).fingerprint)
    }

    @Test
    fun joinedSessionReplaysItsMessagesAndTakesAPhone() {
        val read = ChatMessage(System.nanoTime(), MessageContent(), true).apply { isRead = true }
        val session = SessionJoinedEvent("session-1", listOf(read), listOf())
        // The session is saved in Session before the event reaches the bus.
        Session.getInstance().saveSession(session)
        bus.onEvent(session)
        assertTrue(Session.getInstance().hasMessage(-10001L))
        assertTrue(Session.getInstance().hasMessage(-10002L))
        // Messages already read are reported by fingerprint in one onIdsRead call.
        assertEquals(listOf(read.fingerprint), named("onIdsRead").single())
        assertEquals(session, named("onSessionEvent").last())
        assertTrue(bus.updatePhone("+1 555 0100"))
        assertFalse(Session.getInstance().hasMessage(-10002L))
    }

    @Test
    fun messageTheSocketCannotSendExpiresOnTheMainThread() {
        Session.getInstance().saveSession(SessionJoinedEvent("session-2", listOf(), listOf()))
        val message = ChatMessage(System.nanoTime(), MessageContent(), true)
        // Sending is accepted with no socket, and setting updatedAt to the epoch makes the message
        // old enough to expire.
        assertTrue(bus.sendMessageSent(message))
        message.updatedAt = Date(0)
        // Polls for up to 10 s and idles the main looper so the expiry posted there can run.
        val end = System.currentTimeMillis() + 10_000
        while (named("onConversationExpired").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf(message), named("onConversationExpired"))
        assertEquals(Looper.getMainLooper().thread, threads["onConversationExpired"])
        // Once expired, the message no longer counts as sending.
        assertFalse(Session.getInstance().isSending(message.fingerprint))
    }

    @Test
    fun smileyTextBecomesImageSpans() {
        val context = RuntimeEnvironment.getApplication()
        Crisp.configure(context, "website")
        val text = Smiley.getSmiledString("hi :) and <3")
        val spans = text.getSpans(0, text.length, ImageSpan::class.java)
        // Each two-character smiley becomes one span, so in hi :) and <3 the spans cover 3 to 5
        // and 10 to 12.
        assertEquals(listOf(3 to 5, 10 to 12), spans.map { text.getSpanStart(it) to text.getSpanEnd(it) }.sortedBy { it.first })
        val alone = Smiley.getSmiledString(":)")
        // A smiley that is the whole text is drawn larger than one inside other text.
        val large = alone.getSpans(0, 2, ImageSpan::class.java).single().drawable.intrinsicWidth
        assertTrue(large > spans[0].drawable.intrinsicWidth)
        // A smiley with letters directly on both sides is not replaced.
        assertEquals(0, Smiley.getSmiledString("a:)b").getSpans(0, 4, ImageSpan::class.java).size)
    }

    @Test
    fun themeLooksUpColoursAndStylesByName() {
        Crisp.configure(RuntimeEnvironment.getApplication(), "website")
        assertEquals(ThemeStyles.ThemeColor.DEFAULT, ThemeStyles.ThemeColor.getThemeColor())
        assertEquals(0xFF2196F3.toInt(), ThemeStyles.ThemeColor.DEFAULT.regular)
        assertNotEquals(0, ThemeStyles.getDialogStyle())
    }
}
