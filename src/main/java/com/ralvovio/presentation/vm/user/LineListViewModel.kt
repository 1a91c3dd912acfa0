/*
 * Builds the subscription sources for the line list and asks VpnManager to load lines from them.
 * list() stops status tracking, then passes up to two ConnectOptions to VpnManager.loadLines. The
 * first is the signed-in session's Clash link; the second is the first usable loginless link from
 * remote config. A relative loginless link is also paired with its URLs on the other configured
 * hosts. Host lists, links and login state are read from RemoteConfigManager and SessionManager on
 * every call, so nothing is cached here. The result of loadLines goes to the inherited request(),
 * typed as a Resource of a mutable Line list.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import android.net.Uri
import android.text.TextUtils
import com.ralvovio.connect.ConnectOptions
import com.ralvovio.connect.Line
import com.ralvovio.connect.VpnManager
import com.ralvovio.demo.SessionManager
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource
import java.net.URL

class LineListViewModel(application: Application) :
    BaseViewModel<MutableList<Line>, Resource<MutableList<Line>>>(application) {

    private fun otherHostUrls(u: String): List<String> {
        if (TextUtils.isEmpty(u)) return ArrayList()

        val otherUrls = mutableListOf<String>()
        // A string that java.net.URL cannot parse throws MalformedURLException here, before any
        // host is tried.
        val url = URL(u)

        // strip the scheme from each configured host
        val hosts = List(RemoteConfigManager.hostList?.size ?: 0) {
            (RemoteConfigManager.hostList?.get(it) ?: "")
                .replace("https://", "")
                .replace("http://", "")
        }

        // the same url on each other host
        for (host in hosts) {
            // skip the url's own host to avoid a duplicate
            if (url.host == host) continue
            otherUrls.add(u.replace(url.host, host))
        }

        return otherUrls
    }

    private fun spareHostUrl(u: String): String {
        if (TextUtils.isEmpty(u)) return ""

        val url = URL(u)
        val host = RemoteConfigManager.host.replace("https://", "").replace("http://", "")

        return if (url.host != host) u.replace(url.host, host) else ""
    }

    // a relative link gets the current host in front
    private fun wrapLoginlessUrl(url: String): String {
        return if (url.startsWith("/")) {
            RemoteConfigManager.host + url
        } else {
            url
        }
    }

    /**
     * Maps each loginless link by its lt value: 1, 2, 3, 5 and 6 become the SS, SSR, V2Ray, VLESS
     * and Trojan loginless types. Links without lt, or with any other value, are dropped. Relative
     * links are made absolute, but no other-host URLs are attached.
     */
    private fun loginlessSub(): ArrayList<ConnectOptions> {
        val subs = ArrayList<ConnectOptions>()

        val loginlessLinks = RemoteConfigManager.loginlessLinks ?: return subs

        for (link in loginlessLinks) {
            // the "lt" parameter gives the line type
            val lt = Uri.parse(link).getQueryParameter("lt") ?: continue

            when (lt) {
                "1" -> subs.add(ConnectOptions.create(Line.TYPE_LOGINLESS_SS, wrapLoginlessUrl(link)))
                "2" -> subs.add(ConnectOptions.create(Line.TYPE_LOGINLESS_SSR, wrapLoginlessUrl(link)))
                "3" -> subs.add(ConnectOptions.create(Line.TYPE_LOGINLESS_V2RAY, wrapLoginlessUrl(link)))
                "5" -> subs.add(ConnectOptions.create(Line.TYPE_LOGINLESS_VLESS, wrapLoginlessUrl(link)))
                "6" -> subs.add(ConnectOptions.create(Line.TYPE_LOGINLESS_TROJAN, wrapLoginlessUrl(link)))
            }
        }

        return subs
    }

    /**
     * Uses the same lt mapping as loginlessSub, but builds each entry through genSub, so relative
     * links also carry their copies on the other hosts. Output order follows loginlessLinks.
     */
    private fun loginlessSubWithOtherUrls(): List<ConnectOptions> {
        val subs = ArrayList<ConnectOptions>()

        val loginlessLinks = RemoteConfigManager.loginlessLinks ?: return subs

        for (link in loginlessLinks) {
            // the "lt" parameter gives the line type
            val lt = Uri.parse(link).getQueryParameter("lt") ?: continue

            when (lt) {
                "1" -> subs.add(link.genSub(this, Line.TYPE_LOGINLESS_SS))
                "2" -> subs.add(link.genSub(this, Line.TYPE_LOGINLESS_SSR))
                "3" -> subs.add(link.genSub(this, Line.TYPE_LOGINLESS_V2RAY))
                "5" -> subs.add(link.genSub(this, Line.TYPE_LOGINLESS_VLESS))
                "6" -> subs.add(link.genSub(this, Line.TYPE_LOGINLESS_TROJAN))
            }
        }

        return subs
    }

    /**
     * Makes the ConnectOptions of a link and its line type, with the link on each other host
     */
    private fun String.genSub(model: LineListViewModel, type: Int): ConnectOptions {
        return if (this.startsWith("/")) {
            val url = RemoteConfigManager.host + this
            ConnectOptions.createWithHosts(type, url, model.otherHostUrls(url))
        } else {
            ConnectOptions.createWithHosts(type, this, ArrayList())
        }
    }

    /**
     * Yields one Clash option, carrying a spare URL on the current host, when the session holds a
     * non-empty Clash link; otherwise it yields an empty list.
     */
    private fun sub(): ArrayList<ConnectOptions> {
        // the subscription comes from the session
        val link = SessionManager.instance.subLink
        val subs = ArrayList<ConnectOptions>()

        // only when a Clash link is set
        if (link?.clash != null && link.clash.isNotEmpty()) {
            subs.add(
                ConnectOptions.create(
                    Line.TYPE_CLASH,
                    link.clash,
                    spareHostUrl(link.clash)
                )
            )
        }

        return subs
    }

    /**
     * Returns null when signed out or when there is no non-empty Clash link. Otherwise it returns
     * the link with its copies on the other hosts, created with type 9.
     */
    private fun subClash(): ConnectOptions? {
        if (!SessionManager.instance.isLoggedIn) return null

        val link = SessionManager.instance.subLink
        return if (link?.clash != null && link.clash.isNotEmpty()) {
            ConnectOptions.createWithHosts(
                9,
                link.clash,
                otherHostUrls(link.clash)
            )
        } else null
    }

    /**
     * Only the first accepted loginless link is used, and only while loginless mode is on. The
     * result is null otherwise, including when no link has a known lt value.
     */
    private fun subFree(): ConnectOptions? {
        val loginlessSub = if (RemoteConfigManager.isLoginless) {
            loginlessSubWithOtherUrls()
        } else {
            emptyList()
        }

        return if (loginlessSub.isEmpty()) {
            null
        } else {
            loginlessSub[0]
        }
    }

    fun list() {
        VpnManager.stopStatusTracking()
        // Both sources are computed at call time, and either may be null when its conditions are
        // not met.
        request(VpnManager.loadLines(subClash(), subFree()))
    }
}
