package com.ralvovio.presentation.entity

/** A host and the delay measured to it in ms (-1 when it didn't answer). */
class HostEntity() {
    var host: String = ""
    var delay: Long = 0

    constructor(host: String) : this() {
        this.host = host
    }
}
