/*
 * Handles a new host string by logging it, storing it with RemoteConfigManager, then posting it
 * under the RxBus tag "host_changed".
 */
package com.ralvovio.presentation.remote

import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.Logger

internal object HostChangedAction2 : (String) -> Unit {
    override fun invoke(h: String) {
        Logger.info("rcm h success")
        RemoteConfigManager.setHost(h)

        // notify listeners that the host changed
        RxBus.get().post("host_changed", h)
    }
}
