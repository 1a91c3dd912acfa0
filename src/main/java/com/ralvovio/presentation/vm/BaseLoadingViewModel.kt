/*
 * Drives an optional page-loading indicator alongside each list request: loading when the request
 * starts, error on failure or on an empty list, and success otherwise.
 */
package com.ralvovio.presentation.vm

import android.app.Application
import rx.Observable

open class BaseLoadingViewModel<T, L : List<T>, R : Resource<L>> constructor(application: Application)
    : BaseViewModel<L, R>(application) {

    private var pageLoading: IPageLoading? = null

    override fun postFailure(throwable: Throwable) {
        super.postFailure(throwable)
        pageLoading?.onLoadingError()
    }

    override fun request(req: Observable<L>) {
        super.request(req)
        pageLoading?.onLoading()
    }

    override fun postSuccess(list: L) {
        super.postSuccess(list)
        // An empty list is still posted to LiveData as a Success, but the indicator shows an
        // error.
        if (list.isEmpty()) {
            pageLoading?.onLoadingError()
            return
        }
        pageLoading?.onLoadingSuccess()
    }
}
