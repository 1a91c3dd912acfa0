package com.ralvovio.presentation.bean

/** A new ticket (title, content, level) or a reply to one (id, content). */
class TicketEditor {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var level = 0
}
