/*
 * Holds the connection settings in one named key-value store. Each getter reads a flag, the route,
 * the app list or the direct-route set, and supplies a default when nothing is stored. Each setter
 * writes back under the same key.
 */
package com.ralvovio.connect

import com.ralvovio.demo.ArrayUtils
import com.ralvovio.demo.KeyValueStore

object ConnectConfig {
    private val config = KeyValueStore("_connect_config")

    fun isIpv6Enabled() = config.getBoolean("key_ipv6", true)

    fun isProxyAppEnabled() = config.getBoolean("key_proxy_app", false)

    fun isProxyShareEnabled() = config.getBoolean("key_proxy_share", true)

    fun isUdpEnabled() = config.getBoolean("key_udp", false)

    /**
     * The trailing fallback turns a null result into an empty string, so callers get "" rather
     * than null.
     */
    fun getProxyAppList(): String = config.getStringOrDefault("key_proxy_app_list", "") ?: ""

    fun getRoute(): ProxyMode {
        val value = config.getString("key_route")
        // A missing or unrecognised stored value falls back to BYPASS_LAN_CHN, so a ProxyMode
        // whose value string changes resets to that mode.
        return ProxyMode.values().find { it.value == value } ?: ProxyMode.BYPASS_LAN_CHN
    }

    fun setIpv6Enabled(enabled: Boolean) {
        config.putBoolean("key_ipv6", enabled)
    }

    fun setUdpEnabled(enabled: Boolean) {
        config.putBoolean("key_udp", enabled)
    }

    fun setProxyAppEnabled(enabled: Boolean) {
        config.putBoolean("key_proxy_app", enabled)
    }

    fun setRoute(mode: ProxyMode) {
        config.putString("key_route", mode.value)
    }

    fun setProxyAppList(packages: String) {
        config.putString("key_proxy_app_list", packages)
    }

    fun getRoutingDirect(): Set<String> = config.getStrings("key_routing_direct")

    fun setRoutingDirect(routes: Array<String>?) {
        // A null array is passed through as null rather than converted to an empty collection.
        config.putStrings("key_routing_direct", routes?.let { ArrayUtils.toCollection(it) })
    }
}
