package com.ralvovio.demo

// The app's names for the served RxJava 1, RxAndroid 1 and OkHttp classes.
typealias AdLoadResult<T> = rx.Observable<T>
typealias Observable<T> = rx.Observable<T>
typealias Emitter<T> = rx.Subscriber<T>
typealias Subscription = rx.Subscription
typealias Consumer<T> = rx.functions.Action1<T>
typealias Schedulers = rx.schedulers.Schedulers
typealias AndroidSchedulers = rx.android.schedulers.AndroidSchedulers
typealias UiSchedulers = rx.android.schedulers.AndroidSchedulers
typealias HttpCall = okhttp3.Call
typealias HttpCallback = okhttp3.Callback
typealias HttpResponse = okhttp3.Response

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
