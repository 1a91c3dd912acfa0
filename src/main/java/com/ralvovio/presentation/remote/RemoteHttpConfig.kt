package com.ralvovio.presentation.remote

/** The interceptor that every remote request goes through. */
object RemoteHttpConfig {
    fun interceptor(): okhttp3.Interceptor = RequestSignInterceptor.createInterceptor()
}
