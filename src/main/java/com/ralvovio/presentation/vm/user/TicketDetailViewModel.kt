/*
 * Fetches one ticket by its nullable id from netDataStore and hands the call to request(), so
 * observers receive a Resource of Ticket.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketDetailViewModel(application: Application) :
    BaseViewModel<Ticket, Resource<Ticket>>(application) {

    fun get(id: String?) {
        request(netDataStore.fetchTicket(id))
    }
}
