package com.ralvovio.demo.utils

import android.content.Context
import com.ralvovio.demo.Navigator
import com.ralvovio.demo.SessionManager
import com.ralvovio.presentation.bean.User
import rx.Observable
import rx.Subscriber
import rx.functions.Action1

class LoginChecker(private val context: Context) {

    private var emitter: Subscriber<in Boolean>? = null

    private fun loginObservable(): Observable<Boolean> {
        return when {
            isLoggedIn() -> Observable.just(true)
            // Not logged in: emit false, keep the emitter and open the login screen
            else -> Observable.create { emitter ->
                emitter.onNext(false)
                this@LoginChecker.emitter = emitter
                Navigator.gotoLogin(context)
            }
        }
    }

    fun checkLogin(onNext: Action1<in User>) {
        loginObservable().filter { isLoggedIn ->
            isLoggedIn
        }.map { isLoggedIn ->
            val user = User()
            user.id = SessionManager.instance.userId
            user
        }.subscribe(onNext)
    }

    fun isLoggedIn(): Boolean = SessionManager.instance.isLoggedIn

    /** Back on the screen: a user who signed in meanwhile gets the kept check's onNext. */
    fun onResume() {
        if (isLoggedIn()) emitter?.let { emitter = null; it.onNext(true) }
    }

}
