/*
 * Exception that carries a numeric code and a message, both passed to the parent.
 */
package com.ralvovio.presentation.exception

class HttpAuthExpireException(private val code: Int, override val message: String)
    : HttpResponseException(code, message)
