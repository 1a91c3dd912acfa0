package com.ralvovio.demo

import com.ralvovio.presentation.remote.RemoteConfigManager

/** The share screen's QR code: the user's share URL once fetched (else the panel's address), as text for the screen to encode (generable). */
class QrcodeProvider private constructor() {
    class Qrcode(val content: String, val generable: Boolean)

    var shareUrl: String? = null

    fun current() = Qrcode(shareUrl ?: RemoteConfigManager.host, true)

    companion object {
        private val instance = QrcodeProvider()
        fun get() = instance
    }
}
