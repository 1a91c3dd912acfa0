/*
 * Closes a ticket by id through netDataStore. The nullable id is passed on without checks, and the
 * Response returns through request().
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketCloseViewModel(application: Application) :
    BaseViewModel<Response, Resource<Response>>(application) {

    fun close(id: String?) {
        request(netDataStore.closeTicket(id))
    }
}
