/*
 * Changes the password: update() hands the filled UserEditor to netDataStore.updatePassword
 * through the inherited request, which is typed to give Resource<Response>.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class UserUpdatePwdViewModel(application: Application) : BaseViewModel<Response, Resource<Response>>(application) {

    fun update(editor: UserEditor) {
        request(netDataStore.updatePassword(editor))
    }
}
