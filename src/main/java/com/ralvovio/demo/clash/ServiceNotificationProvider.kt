/*
 * Abstract contract for a notification provider tied to an Android Service. onCreate and onDestroy
 * default to no-ops, while state, traffic, display, resource IDs, builder and current line must be
 * implemented.
 */
package com.ralvovio.demo.clash

import android.app.Service
import androidx.core.app.NotificationCompat

abstract class ServiceNotificationProvider {

    open fun onCreate(service: Service?, profileName: String?) {}

    abstract fun onStateChanged(connected: Boolean, profileName: String?, msg: String?)

    abstract fun onTrafficUpdated(profileId: Long?, up: Long, down: Long)

    abstract fun requestDisplay(service: Service?)

    abstract val appNotifyIconRes: Int

    abstract val appNameRes: Int

    abstract val builder: NotificationCompat.Builder?

    abstract fun currentLine(): String?

    open fun onDestroy() {}
}
