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

    private fun generalOtherUrls(u: String): List<String> {
        if (TextUtils.isEmpty(u)) return ArrayList()

        val otherUrls = mutableListOf<String>()
        val url = URL(u)

        // Fjern skjema fra hver konfigurerte vert
        val hosts = List(RemoteConfigManager.hostList?.size ?: 0) {
            (RemoteConfigManager.hostList?.get(it) ?: "")
                .replace("https://", "")
                .replace("http://", "")
        }

        // Bygg liste med alle URLs på én gang
        for (host in hosts) {
            // Hopp over nåværende vert for å unngå duplikater
            if (url.host == host) continue
            otherUrls.add(u.replace(url.host, host))
        }

        return otherUrls
    }

    private fun generalSpareUrl(u: String): String {
        if (TextUtils.isEmpty(u)) return ""

        val url = URL(u)
        val host2 = RemoteConfigManager.host2.replace("https://", "").replace("http://", "")

        return if (url.host != host2) u.replace(url.host, host2) else ""
    }

    // Relative lenker får reserveverten foran seg
    private fun wrapLoginlessUrl(url: String): String {
        return if (url.startsWith("/")) {
            RemoteConfigManager.host2 + url
        } else {
            url
        }
    }

    private fun loginlessSub(): ArrayList<ConnectOptions> {
        val subs = ArrayList<ConnectOptions>()

        val loginlessLinks = RemoteConfigManager.loginlessLinks ?: return subs

        for (link in loginlessLinks) {
            // Parameteren "lt" avgjør forbindelsestypen
            val lt = Uri.parse(link).getQueryParameter("lt") ?: continue

            when (lt) {
                "1" -> subs.add(ConnectOptions.create(11, wrapLoginlessUrl(link)))
                "2" -> subs.add(ConnectOptions.create(12, wrapLoginlessUrl(link)))
                "3" -> subs.add(ConnectOptions.create(13, wrapLoginlessUrl(link)))
                "5" -> subs.add(ConnectOptions.create(15, wrapLoginlessUrl(link)))
                "6" -> subs.add(ConnectOptions.create(16, wrapLoginlessUrl(link)))
            }
        }

        return subs
    }

    private fun loginlessSubWithOtherUrls(): List<ConnectOptions> {
        val subs = ArrayList<ConnectOptions>()

        val loginlessLinks = RemoteConfigManager.loginlessLinks ?: return subs

        for (link in loginlessLinks) {
            // Parameteren "lt" avgjør forbindelsestypen
            val lt = Uri.parse(link).getQueryParameter("lt") ?: continue

            when (lt) {
                "1" -> subs.add(link.genSub(this, 11))
                "2" -> subs.add(link.genSub(this, 12))
                "3" -> subs.add(link.genSub(this, 13))
                "5" -> subs.add(link.genSub(this, 15))
                "6" -> subs.add(link.genSub(this, 16))
            }
        }

        return subs
    }

    /**
     * Extension-funksjon for String som lager en ConnectOptions med rett format basert på en link og forbindelsestype
     */
    private fun String.genSub(model: LineListViewModel, type: Int): ConnectOptions {
        return if (this.startsWith("/")) {
            val url = RemoteConfigManager.host2 + this
            ConnectOptions.createWithHosts(type, url, model.generalOtherUrls(url))
        } else {
            ConnectOptions.createWithHosts(type, this, ArrayList())
        }
    }

    private fun sub(): ArrayList<ConnectOptions> {
        // Bruk SessionManager for å hente subscription
        val link = SessionManager.instance.subLink
        val subs = ArrayList<ConnectOptions>()

        // Sjekk om clash-link finnes
        if (link?.clash != null && link.clash.isNotEmpty()) {
            subs.add(
                ConnectOptions.create(
                    9,
                    link.clash,
                    generalSpareUrl(link.clash)
                )
            )
        }

        return subs
    }

    private fun subClash(): ConnectOptions? {
        if (!SessionManager.instance.isLoggedIn) return null

        val link = SessionManager.instance.subLink
        return if (link?.clash != null && link.clash.isNotEmpty()) {
            ConnectOptions.createWithHosts(
                9,
                link.clash,
                generalOtherUrls(link.clash)
            )
        } else null
    }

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
        request(VpnManager.loadLines(subClash(), subFree()))
    }
}
