package com.ralvovio.presentation.vm

import android.app.Application
import com.ralvovio.demo.AdLoadResult

open class BaseLoadingViewModel<T, L : List<T>, R : Resource<L>> constructor(application: Application)
    : BaseViewModel<L, R>(application) {

    private var pageLoading: IPageLoading? = null

    override fun postFailure(throwable: Throwable) {
        super.postFailure(throwable)
        pageLoading?.onLoadingError()
    }

    override fun request(req: AdLoadResult<L>) {
        super.request(req)
        pageLoading?.onLoading()
    }

    override fun postSuccess(list: L) {
        super.postSuccess(list)
        if (list.isEmpty()) {
            pageLoading?.onLoadingError()
            return
        }
        pageLoading?.onLoadingSuccess()
    }
}
