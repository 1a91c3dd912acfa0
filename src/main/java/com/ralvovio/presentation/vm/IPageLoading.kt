package com.ralvovio.presentation.vm

/** A list page's loading states. */
interface IPageLoading {
    fun onLoading()
    fun onLoadingError()
    fun onLoadingSuccess()
}
