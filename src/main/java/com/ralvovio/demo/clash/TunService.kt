/*
 * Runs the VPN. onStartCommand has the current Clash connector configure a Builder, establishes
 * the TUN descriptor, ties it to the active network and starts the notifier. While the descriptor
 * is open, running holds the service and trafficTick reposts itself every second to push traffic
 * figures to the notifier. stopTun undoes this, and onRevoke and onDestroy both go through it.
 */
package com.ralvovio.demo.clash

import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import com.github.kr328.clash.service.clash.module.NetworkChangeModule
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.TrafficStats
import com.ralvovio.connect.VpnState
import kotlinx.coroutines.runBlocking

/** The app's VpnService: opens the TUN device with the connector's settings and keeps the VPN notification. */
class TunService : VpnService() {
    private var tun: ParcelFileDescriptor? = null
    private val handler = Handler(Looper.getMainLooper())
    private var seconds = 0L
    private val traffic = TrafficStats()

    private val trafficTick = object : Runnable {
        override fun run() {
            val uid = Process.myUid()
            val rx = android.net.TrafficStats.getUidRxBytes(uid).coerceAtLeast(0)
            val tx = android.net.TrafficStats.getUidTxBytes(uid).coerceAtLeast(0)
            // Speed is the growth since the previous tick: 7000 bytes now after 5000 gives 2000.
            // The first tick reports 0 because there is no earlier reading, and a negative
            // (unsupported) counter is clamped to 0 above.
            traffic.rxSpeed = if (seconds == 0L) 0 else rx - traffic.rxTotal
            traffic.txSpeed = if (seconds == 0L) 0 else tx - traffic.txTotal
            traffic.rxTotal = rx
            traffic.txTotal = tx
            Clash.current?.notifier?.onTrafficUpdate(seconds++, traffic)
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val clash = Clash.current
        // A null from either configure or establish leaves tun null and takes the failure path
        // below.
        tun = clash?.configure(this, Builder())?.establish()
        if (clash == null || tun == null) {
            clash?.onStateChanged(VpnState.Stopped, "establish")
            stopSelf()
            return START_NOT_STICKY
        }
        running = this
        val network = getSystemService(ConnectivityManager::class.java)?.activeNetwork
        runBlocking { applyUnderlyingNetwork(NetworkChangeModule.NetworkChanged(network)) }
        clash.notifier.start(this, ConnectManager.getCurrentLineName() ?: "")
        clash.onStateChanged(VpnState.Connected, "")
        handler.post(trafficTick)
        return START_STICKY
    }

    fun stopTun() {
        // The ticker stops before the descriptor closes, so no update is sent for a closed tunnel.
        handler.removeCallbacks(trafficTick)
        tun?.close()
        tun = null
        running = null
        Clash.current?.notifier?.onStateChanged(VpnState.Stopped, null, null)
        Clash.current?.onStateChanged(VpnState.Stopped, "")
        stopSelf()
    }

    override fun onRevoke() {
        stopTun()
    }

    override fun onDestroy() {
        // stopTun clears running before stopSelf, so the destroy that follows it does not stop a
        // second time.
        if (running === this) stopTun()
        super.onDestroy()
    }

    companion object {
        /** The service while its TUN device is open. */
        var running: TunService? = null
    }
}

private suspend fun TunService.applyUnderlyingNetwork(state: NetworkChangeModule.NetworkChanged): Boolean {
    // setUnderlyingNetworks exists from API 22. A null network passes null, which lets the system
    // follow its default network. The function returns false in every case.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        setUnderlyingNetworks(state.network?.let { arrayOf(it) })
    }
    return false
}
