/*
 * Drives the VPN flow end to end under Robolectric: a signed-in main screen loads three lines from
 * the test panel, and tests then select a line, measure latency, connect through the consent
 * request and the started TunService, and disconnect. ShadowTunDevice replaces VpnService.Builder
 * so that establishing the interface works on the host, and it records the routes and allowed apps
 * in shared lists. setUp clears those lists and the current line before every test. Loading,
 * latency and consent finish asynchronously, so tests poll with waitFor and idle the main looper
 * between checks.
 */
package com.ralvovio.connect

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.ralvovio.demo.MainActivity
import com.ralvovio.demo.R
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.clash.TunService
import com.ralvovio.demo.ui.ProxyAppActivity
import com.ralvovio.presentation.remote.RemoteConfigManager
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.getFlagResId
import com.alibaba.fastjson.JSON
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import rx.Subscription
import rx.plugins.RxJavaHooks
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration

/** The host has no TUN device: this stand-in hands the app a descriptor and records the routes and apps it sets. */
@Implements(VpnService.Builder::class)
class ShadowTunDevice {
    /**
     * The Builder this shadow is attached to; each recording method returns it so that chained
     * builder calls keep working.
     */
    @RealObject
    lateinit var builder: VpnService.Builder

    /**
     * Opens a new, empty temp file read-only, so the caller gets a real descriptor although no
     * tunnel device exists.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_ONLY
    )

    @Implementation
    fun addRoute(address: InetAddress, prefix: Int): VpnService.Builder = builder.also { routes += "${address.hostAddress}/$prefix" }

    @Implementation
    fun addAllowedApplication(packageName: String): VpnService.Builder = builder.also { apps += packageName }

    /**
     * Disallowed apps are not recorded; only the allowed list is checked.
     */
    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder = builder

    /**
     * These lists live in the companion, so they are shared by every test in the JVM; setUp has to
     * clear them each time.
     */
    companion object {
        val routes = ArrayList<String>()
        val apps = ArrayList<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunDevice::class])
class ConnectTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowTunDevice.routes.clear()
        ShadowTunDevice.apps.clear()
        // Clearing the line keeps a selection made in an earlier test out of tests such as
        // noSelectedLineCannotConnect.
        VpnManager.currentLine = null
    }

    /**
     * Checks condition every 5 ms for up to 15 s, running queued main-looper work between checks
     * so that posted UI updates can make it true; on timeout it fails with the label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what ")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Each child of vpn_lines is cast to TextView, so any other kind of view in that container
     * fails the cast.
     */
    private fun rows(activity: Activity) = activity.findViewById<LinearLayout>(R.id.vpn_lines).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView) }
    }

    /** The signed-in user's main screen with the subscription's lines loaded. */
    private fun mainWithLines(): MainActivity {
        TestServer.signIn("vpn@panel.example")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.vpn_load).performClick()
        // The panel's subscription gives three lines, so three rows mean the load has finished.
        waitFor("lines") { rows(activity).size == 3 }
        return activity
    }

    /** Selects the first line, connects, gives consent and runs the VpnService that the connector starts. */
    private fun connect(activity: MainActivity): TunService {
        rows(activity)[0].performClick()
        activity.findViewById<Button>(R.id.vpn_connect).performClick()
        // The consent Intent is started after the click returns, so the helper waits for it before
        // taking it off the queue.
        waitFor("consent request") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10010, request.requestCode)
        // Answering the consent request with RESULT_OK moves the connector to Connecting and
        // queues the service start read next.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(VpnState.Connecting, ConnectManager.getState())
        val start = shadowOf(app).nextStartedService
        // Builds TunService from the recorded start Intent and runs onCreate and onStartCommand
        // (flags 0, start id 1) by hand, because Robolectric does not run started services on its
        // own.
        return Robolectric.buildService(TunService::class.java, start).create().startCommand(0, 1).get()
    }

    @Test
    fun linesLoadWithNamesAndFlags() {
        val activity = mainWithLines()
        // Rows show a short name and "-1 ms" until a latency is measured; the full names come from
        // VpnManager.lines.
        assertEquals(listOf("01 -1 ms", "01 -1 ms", "01 -1 ms"), rows(activity).map { it.text.toString() })
        assertEquals(listOf("HK 01", "JP 01", "US 01"), VpnManager.lines!!.map { it.name }.sorted())
        // getFlagResId picks its drawable from the line, here ic_flag_hk for "HK 01".
        assertEquals(R.drawable.ic_flag_hk, getFlagResId(VpnManager.lines!!.first { it.name == "HK 01" }))
    }

    @Test
    fun latencyIsMeasuredForOneLineThenAllInOneTest() {
        val activity = mainWithLines()
        // A long press measures only that row: row 1 changes while row 0 keeps "-1 ms", and the
        // test button then measures every row.
        rows(activity)[1].performLongClick()
        waitFor("one line's latency") { !rows(activity)[1].text.endsWith("-1 ms") }
        assertTrue(rows(activity)[0].text.endsWith("-1 ms"))
        activity.findViewById<Button>(R.id.vpn_test).performClick()
        waitFor("latency") { rows(activity).none { it.text.endsWith("-1 ms") } }
    }

    @Test
    fun aLongPressAndLatencyAtOnceGiveEveryRowItsDelayAndConnectStillAsksForConsent() {
        val activity = mainWithLines()
        // The single-row measurement and the full test overlap here, yet every row must still get
        // a delay and connect must still reach consent.
        rows(activity)[1].performLongClick()
        activity.findViewById<Button>(R.id.vpn_test).performClick()
        waitFor("latency") { rows(activity).none { it.text.endsWith("-1 ms") } }
        connect(activity)
        // Ends the connection this test opened.
        VpnManager.disconnect()
    }

    @Test
    fun connectReachesConnectedAndDisconnectStops() {
        val activity = mainWithLines()
        val service = connect(activity)
        assertEquals(VpnState.Connected, ConnectManager.getState())
        // Idling delivers the posted state change to the vpn_state label.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<TextView>(R.id.vpn_state).text.startsWith("Connected"))
        val title = shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE)
        assertEquals("Connected: ${VpnManager.currentLine!!.name}", title)
        // The notification text checked next is expected after one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val text = shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        // The three parts are joined with "||", for example "Up 1K/s, down 2K/s||Traffic
        // 0.00M||Time 00:00:01"; traffic must carry two decimals.
        assertTrue(text, text.matches(Regex("Up .+/s, down .+/s\\|\\|Traffic \\d+\\.\\d\\dM\\|\\|Time 00:00:\\d\\d")))
        // In the BYPASS_LAN_CHN mode, which routeModesGiveTheirRoutesAndRules and
        // failedConnectWithALineShowsTheConnectError restore, the service adds routes but not the
        // single default route.
        assertTrue(ShadowTunDevice.routes.isNotEmpty() && "0.0.0.0/0" !in ShadowTunDevice.routes)
        // Tapping connect while connected disconnects: the state becomes Stopped, the foreground
        // service stops and TunService.running is cleared.
        activity.findViewById<Button>(R.id.vpn_connect).performClick()
        assertEquals(VpnState.Stopped, ConnectManager.getState())
        assertTrue(shadowOf(service).isForegroundStopped)
        assertNull(TunService.running)
    }

    @Test
    fun routeModesGiveTheirRoutesAndRules() {
        val activity = mainWithLines()
        // Loads the remote config first, so CUSTOM_RULES has the panel's rule list.
        RemoteConfigManager.loadConfig().toBlocking().single()
        /** Connects in [mode]: the profile's rules after the panel hosts' direct ones. */
        fun connectIn(mode: ProxyMode): List<String> {
            // Spinner positions follow ProxyMode.values() order, so indexOf(mode) selects that
            // mode.
            activity.findViewById<Spinner>(R.id.vpn_route).setSelection(ProxyMode.values().indexOf(mode))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(mode, VpnManager.getRoute())
            ShadowTunDevice.routes.clear()
            connect(activity)
            VpnManager.disconnect()
            // The profile is parsed with fastjson, which works only if the written config.yaml is
            // in JSON form, a form YAML also accepts.
            val profile = JSON.parseObject(File(app.filesDir, "clash/config.yaml").readText())
            // Filtering out the DOMAIN entries leaves just the mode's own rules.
            return profile.getJSONArray("rules").map { it.toString() }.filterNot { it.startsWith("DOMAIN,") }
        }
        assertEquals(listOf("MATCH,Proxy"), connectIn(ProxyMode.ALL))
        // ALL mode sends everything through the single default route.
        assertEquals(listOf("0.0.0.0/0"), ShadowTunDevice.routes)
        assertEquals(listOf("GEOIP,CN,DIRECT", "MATCH,Proxy"), connectIn(ProxyMode.BYPASS_LAN_CHN))
        assertTrue(ShadowTunDevice.routes.isNotEmpty() && "0.0.0.0/0" !in ShadowTunDevice.routes)
        // CUSTOM_RULES uses the panel's rules followed by the catch-all MATCH,Proxy.
        assertEquals(TestServer.panel.rules + "MATCH,Proxy", connectIn(ProxyMode.CUSTOM_RULES))
        assertEquals(listOf("0.0.0.0/0"), ShadowTunDevice.routes)
        // setUp does not reset the route, so the mode is put back to BYPASS_LAN_CHN for later
        // tests.
        VpnManager.setRoute(ProxyMode.BYPASS_LAN_CHN)
    }

    /**
     * Registers a package requesting INTERNET in the shadow package manager, so it can appear in
     * the per-app list.
     */
    private fun install(name: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = name
        requestedPermissions = arrayOf(Manifest.permission.INTERNET)
        applicationInfo = ApplicationInfo().apply { packageName = name; this.name = name }
    })

    @Test
    fun perAppListIsSavedAppliedAndCleared() {
        install("org.example.browser")
        val main = mainWithLines()
        main.findViewById<Button>(R.id.vpn_apps).performClick()
        val screen = Robolectric.buildActivity(ProxyAppActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Switching proxying on comes before a row is picked, so the pick goes into the saved
        // per-app list.
        screen.findViewById<SwitchCompat>(R.id.switchProxy).isChecked = true
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        waitFor("apps") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // The saved list holds newline-separated package names, here starting with the one picked.
        waitFor("saved list") { VpnManager.proxyAppList.startsWith("org.example.browser\n") }
        // Clears the starts left queued on the main screen, so the consent request is the next one
        // the connect helper finds.
        shadowOf(main).clearNextStartedActivities()
        connect(main)
        assertTrue("org.example.browser" in ShadowTunDevice.apps)
        VpnManager.disconnect()
        // Saving null empties the list; turning per-app mode off afterwards keeps later connects
        // from being limited to one app.
        VpnManager.saveAppList(null)
        assertEquals("", VpnManager.proxyAppList)
        VpnManager.setProxyAppEnabled(false)
    }

    @Test
    fun suggestedAppsSelectsTheServedPackages() {
        install("org.example.browser")
        install("org.telegram.messenger")
        // The panel serves the suggested package list that the first "more" menu item applies.
        TestServer.start()
        val screen = Robolectric.buildActivity(ProxyAppActivity::class.java).setup().get()
        waitFor("apps") { screen.adapter.itemCount == 2 }
        screen.findViewById<View>(R.id.actionMore).performClick()
        val items = shadowOf(app).latestPopupWindow.contentView as ListView
        items.performItemClick(null, 0, 0)
        // Only one of the two installed packages is served, so only that one may end up selected.
        waitFor("suggested apps") { screen.adapter.selectedPackages == setOf("org.telegram.messenger") }
        VpnManager.setProxyAppEnabled(false)
    }

    @Test
    fun reconnectPollEndsWithItsScreen() {
        val gone = Robolectric.buildActivity(Activity::class.java).create().destroy().get()
        var poll: Subscription? = null
        // The hook captures every Subscription an Observable returns while it is set; the last one
        // captured, from scheduleReconnect, is the poll.
        RxJavaHooks.setOnObservableReturn { poll = it; it }
        VpnManager.scheduleReconnect(gone)
        RxJavaHooks.setOnObservableReturn(null)
        // The screen passed in is already destroyed, so the poll has to unsubscribe by itself.
        waitFor("poll stopped") { poll!!.isUnsubscribed }
    }

    @Test
    fun noSelectedLineCannotConnect() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var error: Throwable? = null
        // With no line set, connect delivers IllegalAccessException through onError; the assertion
        // right after subscribe needs it delivered before subscribe returns.
        VpnManager.connect(activity).subscribe({}, { error = it })
        assertTrue(error is IllegalAccessException)
    }

    @Test
    fun failedConnectWithALineShowsTheConnectError() {
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so connections to it fail.
        val dead = ServerSocket(0).run { close(); localPort }
        val activity = mainWithLines()
        // A rules URL on the closed port makes a CUSTOM_RULES connect fail while fetching rules,
        // and that must surface as the connect-error toast.
        TestServer.withConfig("aclUrl", "http://127.0.0.1:$dead/rules.txt") {
            VpnManager.setRoute(ProxyMode.CUSTOM_RULES)
            rows(activity)[0].performClick()
            activity.findViewById<Button>(R.id.vpn_connect).performClick()
            TestServer.toast("The VPN could not connect")
            VpnManager.setRoute(ProxyMode.BYPASS_LAN_CHN)
        }
    }

    @Test
    fun deniedPermissionLeavesTheVpnIdle() {
        val activity = mainWithLines()
        rows(activity)[0].performClick()
        activity.findViewById<Button>(R.id.vpn_connect).performClick()
        waitFor("consent request") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Cancelling consent must leave the state Idle and start no service.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(VpnState.Idle, ConnectManager.getState())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun infoNodesAndDuplicatesAreDroppedAndADeadProxyMeasuresMinusOne() {
        // This listener on loopback accepts TCP connects, so a line pointing at it gets a measured
        // delay.
        val live = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        val dead = ServerSocket(0).run { close(); localPort }
        // Four entries: one the test name calls an info node, one live "KR 01", and "SG 01" twice
        // on the dead port; dropping the info entry and the duplicate leaves two lines.
        val yaml = "proxies:\n" + listOf("剩余流量：10 GB" to live.localPort, "KR 01" to live.localPort, "SG 01" to dead, "SG 01" to dead)
            .joinToString("") { (name, port) -> "  - {name: \"$name\", type: ss, server: 127.0.0.1, port: $port, cipher: aes-128-gcm, password: p}\n" }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(yaml.toByteArray()) } }
            // /gone answers 404 with a JSON message body, and the load must then move on to the
            // listed /sub address.
            createContext("/gone") { it.sendResponseHeaders(404, 0); it.responseBody.use { body -> body.write("{\"message\": \"not found\"}".toByteArray()) } }
            start()
        }
        try {
            VpnManager.stopStatusTracking()
            val url = "http://127.0.0.1:${server.address.port}/sub"
            // a subscription address that answers an error status gives way to the next address
            val fallback = ConnectOptions.createWithHosts(9, "http://127.0.0.1:${server.address.port}/gone", listOf(url))
            val lines = VpnManager.loadLines(fallback, null).toBlocking().first()
            assertEquals(listOf("KR 01", "SG 01"), lines.map { it.name })
            // lines[1] is "SG 01" on the closed port, so its latency is -1; lines[0] reaches the
            // live socket and measures 0 or more.
            assertEquals(-1L, VpnManager.measureLatency(lines[1])!!.toBlocking().first())
            assertTrue(VpnManager.measureLatency(lines[0])!!.toBlocking().first() >= 0)
        } finally {
            server.stop(0)
            live.close()
        }
    }
}
