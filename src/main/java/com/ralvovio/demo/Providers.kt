package com.ralvovio.demo

/** Schedulers for work off the main thread. */
object WorkSchedulers {
    fun io(): rx.Scheduler = rx.schedulers.Schedulers.io()
    fun background(): rx.Scheduler = rx.schedulers.Schedulers.computation()
}

/** The app's one OkHttp client; each caller adds its interceptors to a builder of it. */
object HttpClientProvider {
    private val client = okhttp3.OkHttpClient()
    fun newBuilder(): okhttp3.OkHttpClient.Builder = client.newBuilder()
}
