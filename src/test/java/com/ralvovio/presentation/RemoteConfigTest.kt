/*
 * Checks how RemoteConfigManager picks and keeps an API host. App.onCreate, with no host set, must
 * load the config and settle on the panel's URL, then copy the support email, pay config, direct
 * routing rule and version into their holders. When a dead host is listed first, both the host
 * pick and failing requests move on to the live host. With the config's checkin at 0, failed
 * requests leave the dead host in place.
 */
package com.ralvovio.presentation

import com.alibaba.fastjson.JSONArray
import com.ralvovio.connect.ConnectConfig
import com.ralvovio.demo.App
import com.ralvovio.demo.FeatureFlags
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.VersionHolder
import com.ralvovio.demo.TestServer.result
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserInfoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launchLoadsConfigFromTheConfigHostsAndPicksTheApiHost() {
        val panel = TestServer.start()
        panel.config["email"] = "help@panel.example"
        // Clearing the host makes onCreate run the full start-up pick.
        RemoteConfigManager.setHost(null)
        (app as App).onCreate()
        // Start-up finishes off the test thread, so the test polls for up to 20 s; the version
        // check below shares the same deadline.
        val end = System.currentTimeMillis() + 20_000
        while ((RemoteConfigManager.host != panel.url || RemoteConfigManager.email != "help@panel.example") && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(panel.url, RemoteConfigManager.host)
        assertEquals("help@panel.example", RemoteConfigManager.email)
        assertEquals(listOf(panel.url), RemoteConfigManager.hostList)
        assertTrue(FeatureFlags.codeRequired)
        assertEquals(1, RemoteConfigManager.payConfig!!.alipay)
        assertEquals(setOf("domain:" + panel.url.removePrefix("http://")), ConnectConfig.getRoutingDirect())
        while (VersionHolder.getInstance().getVersion() == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(1, VersionHolder.getInstance().getVersion()!!.versionCode)
    }

    @Test
    fun failingHostFallsBackToTheNext() {
        val panel = TestServer.signIn()
        // Binding port 0 and closing the socket at once gives a local port with nothing listening
        // on it, so connections to it fail.
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        panel.config["hosts"] = JSONArray(listOf(dead, panel.url))
        try {
            RemoteConfigManager.setHost(dead)
            // the start's host pick skips the dead host
            RemoteConfigManager.loadConfig().flatMap { RemoteConfigManager.pickHost() }.toBlocking().single()
            assertEquals(panel.url, RemoteConfigManager.host)
            // requests that can't connect re-check the hosts and are replayed on the live one
            RemoteConfigManager.setHost(dead)
            val info = UserInfoViewModel(app)
            // Three calls are made and only the last must succeed, since the earlier ones may fail
            // while the hosts are re-checked.
            val results = (1..3).map { result(info) { info.info(false) } }
            assertTrue(results.last() is Resource.Success)
            assertEquals(panel.url, RemoteConfigManager.host)
        } finally {
            // hosts is restored so later tests never see the dead host.
            panel.config["hosts"] = JSONArray(listOf(panel.url))
        }
    }

    @Test
    fun withTheConfigsCheckinOffFailedRequestsDontRecheckTheHosts() = TestServer.withConfig("checkin", 0) {
        TestServer.signIn()
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        RemoteConfigManager.setHost(dead)
        val info = UserInfoViewModel(app)
        // Every one of the three requests must fail, and the host must stay the dead one.
        assertTrue((1..3).all { result(info) { info.info(false) } is Resource.Failure })
        assertEquals(dead, RemoteConfigManager.host)
    }
}
