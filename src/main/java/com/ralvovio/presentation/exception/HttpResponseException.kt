package com.ralvovio.presentation.exception

import java.io.IOException

/** A panel error answer, or a message the view model reports itself (code -1). */
open class HttpResponseException(code: Int = -1, override val message: String = "") : IOException(message) {
    val errorCode = code
}
