/*
 * Runs the ticket, invite, notice and line view models against TestServer, with server-side
 * helpers playing the support side: answerTicket replies to a ticket and addNotice posts a notice.
 * The ticket test follows one ticket from creation through the server's answer, the user's reply
 * and closing. It then expects a further reply to fail because the ticket is closed. Each test
 * signs in with its own address.
 */
package com.ralvovio.presentation

import com.ralvovio.demo.TestServer
import com.ralvovio.demo.TestServer.data
import com.ralvovio.demo.TestServer.result
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.InviteViewModel
import com.ralvovio.presentation.vm.user.LineListViewModel
import com.ralvovio.presentation.vm.user.NoticeViewModel
import com.ralvovio.presentation.vm.user.NoticesViewModel
import com.ralvovio.presentation.vm.user.ShareUrlViewModel
import com.ralvovio.presentation.vm.user.TicketCloseViewModel
import com.ralvovio.presentation.vm.user.TicketCreateViewModel
import com.ralvovio.presentation.vm.user.TicketDetailViewModel
import com.ralvovio.presentation.vm.user.TicketListViewModel
import com.ralvovio.presentation.vm.user.TicketReplyViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TicketViewModelsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun ticketIsCreatedAnsweredRepliedAndClosed() {
        val panel = TestServer.signIn("tickets@panel.example")
        val create = TicketCreateViewModel(app)
        // create returns a wrapper whose data holds the new ticket's id as a string.
        val id = data(create) { create.create(TicketEditor().apply { title = "Slow"; content = "Lines are slow" }) }.data as String
        panel.answerTicket(id, "We are on it")
        val list = TicketListViewModel(app)
        // The server's answer alone moves the ticket to Replied.
        assertEquals(Ticket.State.Replied, data(list) { list.list() }.first { it.id == id }.status)
        val reply = TicketReplyViewModel(app)
        data(reply) { reply.reply(TicketEditor().apply { this.id = id; content = "Thanks" }) }
        val detail = TicketDetailViewModel(app)
        val ticket = data(detail) { detail.get(id) }
        // Replies come newest first, with the ticket's first content last.
        assertEquals(listOf("Thanks", "We are on it", "Lines are slow"), ticket.replies!!.map { it.content })
        val close = TicketCloseViewModel(app)
        data(close) { close.close(id) }
        // Detail is fetched again to see the closed state; the earlier ticket object is not read.
        assertTrue(data(detail) { detail.get(id) }.isClosed)
        assertEquals("The ticket is closed",
            (result(reply) { reply.reply(TicketEditor().apply { this.id = id; content = "Again" }) } as Resource.Failure).throwable.message)
    }

    @Test
    fun inviteShareAndNotices() {
        val panel = TestServer.signIn("invite@panel.example")
        val invite = InviteViewModel(app)
        // single() requires exactly one invite code on a new account.
        val code = data(invite) { invite.get() }.code!!.single()
        val share = ShareUrlViewModel(app)
        // The share URL ends with that code as its code parameter.
        assertTrue(data(share) { share.get() }.endsWith("code=$code"))
        panel.addNotice("Maintenance", "Tonight")
        val notice = NoticeViewModel(app)
        assertEquals("Maintenance", data(notice) { notice.get() }.title)
        val notices = NoticesViewModel(app)
        assertEquals("Maintenance", data(notices) { notices.get() }.first().title)
    }

    @Test
    fun linesComeFromTheUsersSubscription() {
        TestServer.signIn("lines@panel.example")
        val lines = LineListViewModel(app)
        // The names are sorted, because the order the lines arrive in is not checked.
        assertEquals(listOf("HK 01", "JP 01", "US 01"), data(lines) { lines.list() }.map { it.name }.sorted())
    }
}
