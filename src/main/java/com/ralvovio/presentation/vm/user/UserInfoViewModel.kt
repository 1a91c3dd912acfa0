/*
 * Reloads the user profile from netDataStore and can broadcast a user_info_updated event on RxBus
 * after success. info() stores the flag before requesting, and postSuccess reads it afterwards.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.hwangjr.rxbus.RxBus
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class UserInfoViewModel(application: Application) :
    BaseViewModel<Response, Resource<Response>>(application) {
    var post = true

    fun info(post: Boolean = true) {
        this.post = post
        request(netDataStore.info())
    }

    override fun postSuccess(t: Response) {
        super.postSuccess(t)
        // The flag read here is whichever info() call ran last, not necessarily the one that
        // started this request.
        if (post) {
            RxBus.get().post("user_info_updated", "")
        }
    }
}
