package com.ralvovio.demo

import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.bean.Ticket

/** A ticket's state as text, and whose a reply is. */
object TicketStatusFormatter {

    /** A reply is the user's when the signed-in user wrote it; the others are the service's. */
    fun isUserReply(reply: Reply): Boolean = reply.userId != null && reply.userId == SessionManager.instance.userId

    fun stateText(ticket: Ticket): CharSequence? = PathProvider.getInstance().getString(
        when (ticket.status) {
            Ticket.State.Open -> R.string.ticket_state_open
            Ticket.State.Replied -> R.string.ticket_state_replied
            Ticket.State.Closed -> R.string.ticket_state_closed
        }
    )
}
