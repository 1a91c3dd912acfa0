package com.ralvovio.demo

/** The view models' callback around a request; LoadingCallback (ParentActivity, ParentFragment) is this same callback. */
interface RequestView {
    fun onLoadingStart()
    fun onComplete()
    fun onFailure(str: String?)
}
