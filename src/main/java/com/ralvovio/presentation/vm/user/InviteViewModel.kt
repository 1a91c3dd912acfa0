/*
 * Fetches invite data on demand: each get() call passes a new fetchInvite request from
 * netDataStore to the inherited request method.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application

import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class InviteViewModel(application: Application) : BaseViewModel<Invite, Resource<Invite>>(application) {
    fun get() {
        request(netDataStore.fetchInvite())
    }
}
