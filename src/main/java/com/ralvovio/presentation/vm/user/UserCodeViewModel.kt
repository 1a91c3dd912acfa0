/*
 * Requests a code for an email address: code() hands netDataStore.sendCode(email) to the inherited
 * request.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class UserCodeViewModel(application: Application) : BaseViewModel<String, Resource<String>>(application) {

    fun code(email: String?) {
        request(netDataStore.sendCode(email))
    }
}
