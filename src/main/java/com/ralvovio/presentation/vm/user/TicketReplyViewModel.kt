/*
 * Posts a reply described by a TicketEditor to netDataStore with no client-side checks. The
 * Response is routed through request() like the other ticket view models.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class TicketReplyViewModel(application: Application) :
    BaseViewModel<Response, Resource<Response>>(application) {

    fun reply(editor: TicketEditor) {
        request(netDataStore.replyTicket(editor))
    }
}
