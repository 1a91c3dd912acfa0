/*
 * Holds one global, settable notification provider, null until assigned.
 */
package com.ralvovio.demo.clash

object Extension {

    var serviceNotification: ServiceNotificationProvider? = null
}
