package com.ralvovio.presentation.remote

import com.ralvovio.presentation.exception.HttpResponseException

/** An error answer of the panel, thrown by RequestSignInterceptor. */
class RemoteException(code: Int, msg: String?) : HttpResponseException(code, msg ?: "")
