/*
 * Fetches the user's tickets: list() hands netDataStore.fetchTickets() to the inherited request,
 * which is typed to give Resource<List<Ticket>>.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.vm.BaseLoadingViewModel
import com.ralvovio.presentation.vm.Resource

class TicketListViewModel(application: Application) :
    BaseLoadingViewModel<Ticket, List<Ticket>, Resource<List<Ticket>>>(application) {

    fun list() {
        request(netDataStore.fetchTickets())
    }
}
