/*
 * Exception that carries only a message and uses the parent's no-argument constructor.
 */
package com.ralvovio.presentation.exception

class HttpAuthException(override val message: String) : HttpResponseException()
