/*
 * Fetches the panel's notices: get() hands netDataStore.fetchNotifications() to the inherited
 * request, which is typed to give Resource<List<Notification>> for the list page.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.vm.BaseLoadingViewModel
import com.ralvovio.presentation.vm.Resource

class NoticesViewModel(application: Application) :
    BaseLoadingViewModel<Notification, List<Notification>, Resource<List<Notification>>>(application) {

    fun get() {
        request(netDataStore.fetchNotifications())
    }
}
