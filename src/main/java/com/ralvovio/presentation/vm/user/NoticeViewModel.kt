/*
 * Fetches the current notification from the shared netDataStore and hands the call to the
 * inherited request(), typed as a Resource of Notification.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class NoticeViewModel(application: Application) :
    BaseViewModel<Notification, Resource<Notification>>(application) {

    fun get() {
        request(netDataStore.fetchNotification())
    }
}
