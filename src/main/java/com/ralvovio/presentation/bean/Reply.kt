package com.ralvovio.presentation.bean

import java.util.Date

/** A reply on a ticket; userId is the writer's. */
class Reply {
    var content: String? = null
    var userId: String? = null
    var createDate: Date? = null
}
