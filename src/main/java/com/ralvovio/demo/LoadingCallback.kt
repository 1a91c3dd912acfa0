package com.ralvovio.demo

/** A screen's answer to a request's progress: started, finished, failed with a message. */
interface LoadingCallback {
    fun onFailure(str: String?)
    fun onComplete()
    fun onLoadingStart()
}
