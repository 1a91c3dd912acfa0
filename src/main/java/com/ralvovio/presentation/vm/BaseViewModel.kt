/*
 * Base for view models that run an RxJava request and publish its outcome as a Resource through
 * LiveData. request() keeps the Observable, runs it on the IO scheduler, and delivers on the main
 * thread to a Subscriber that posts Success or Failure and calls the optional RequestView. On
 * network errors, RemoteConfigManager may replay the stored request. Auth errors go to
 * SessionManager.
 */
package com.ralvovio.presentation.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.DataStores
import com.ralvovio.demo.NetDataStore
import com.ralvovio.demo.PathProvider
import com.ralvovio.demo.RequestView
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.UserSettings
import com.ralvovio.demo.WorkSchedulers
import com.ralvovio.presentation.exception.HttpAuthException
import com.ralvovio.presentation.exception.HttpAuthExpireException
import com.ralvovio.presentation.exception.HttpResponseException
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.user.CaptchaViewModel
import java.net.ConnectException
import java.net.SocketTimeoutException
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

abstract class BaseViewModel<T, R : Resource<T>> constructor(application: Application) : AndroidViewModel(application) {

    var view: RequestView? = null
    /**
     * Holds the Observable from the most recent request() so that a network error can resubscribe
     * it.
     */
    private var req: Observable<T>? = null
    /**
     * Declared as R but written as Resource<T> through unchecked casts, because Success and
     * Failure are built for T.
     */
    protected val data = MutableLiveData<R>()
    private var owner: LifecycleOwner? = null

    /**
     * Builds a fresh Subscriber for each request. onError routes the error, then calls
     * view?.onFailure, except when it returns early because a replay was scheduled.
     */
    private fun subscribe(): Subscriber<T> {
        return object : Subscriber<T>() {
            override fun onCompleted() {
                view?.onComplete()
            }

            override fun onNext(datum: T) {
                postSuccess(datum)
            }

            override fun onError(throwable: Throwable) {
                when (throwable) {
                    is SocketTimeoutException, is ConnectException -> {
                        // If isCheckinOrCaptcha throws, the exception is printed and the failure
                        // is still posted.
                        try {
                            // a true result means the request is replayed later, so no failure is reported
                            if (RemoteConfigManager.isCheckinOrCaptcha { req?.let { request(it) } }) return
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        postFailure(throwable)
                    }
                    is HttpAuthException -> {
                        // No Failure is posted to LiveData here; only the session handler and the
                        // view callback react.
                        SessionManager.instance.handleAuthFailure()
                    }
                    is HttpAuthExpireException -> {
                        // With auto sign-in on and captchaLogin equal to None, the session is
                        // marked expired and "sign_in_request" is posted. Otherwise the error
                        // reaches observers as a Failure.
                        if (UserSettings.instance.isAutoSignIn() && RemoteConfigManager.captchaLogin == CaptchaViewModel.None) {
                            SessionManager.instance.handleAuthExpired()
                            RxBus.get().post("sign_in_request", "")
                        } else {
                            postFailure(throwable)
                        }
                    }
                    else -> {
                        postFailure(throwable)
                    }
                }
                view?.onFailure(throwable.message)
            }

            override fun onStart() {
                super.onStart()
                view?.onLoadingStart()
            }
        }
    }

    /**
     * Does nothing until observerData has set owner.
     */
    fun destroy() {
        owner?.let {
            data.value = null
            data.removeObservers(it)
        }
    }

    protected val netDataStore: NetDataStore
        get() = DataStores.netDataStore

    fun observerData(owner: LifecycleOwner, observer: Observer<R>) {
        data.observe(owner, observer)
        // Only the latest owner is kept, so destroy() removes only that owner's observers.
        this.owner = owner
    }

    protected open fun postFailure(throwable: Throwable) {
        @Suppress("UNCHECKED_CAST")
        (data as MutableLiveData<Resource<T>>).postValue(Resource.Failure(throwable))
    }

    protected open fun postSuccess(datum: T) {
        @Suppress("UNCHECKED_CAST")
        (data as MutableLiveData<Resource<T>>).postValue(Resource.Success(datum))
    }

    protected open fun request(req: Observable<T>) {
        // Each call replaces the stored req, so a replay after a network error reruns only the
        // most recent request.
        this.req = req
        req
                .subscribeOn(WorkSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe())
    }

    protected fun showMessage(resId: Int) = showMessage(PathProvider.instance.getString(resId))
    /**
     * Posts the message as a Failure wrapping HttpResponseException with code -1, so observers
     * handle it like any other error.
     */
    protected fun showMessage(msg: String) {
        @Suppress("UNCHECKED_CAST")
        (data as MutableLiveData<Resource<T>>).postValue(Resource.Failure(HttpResponseException(-1, msg)))
    }

}
