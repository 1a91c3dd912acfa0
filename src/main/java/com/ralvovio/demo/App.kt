package com.ralvovio.demo

import android.app.Application
import com.ralvovio.connect.VpnManager
import com.ralvovio.demo.clash.Clash
import com.ralvovio.demo.utils.CrashReporter
import com.ralvovio.demo.utils.SupportChat
import com.ralvovio.presentation.remote.RemoteConfigManager

/** The application: sets the app's own parts going at launch. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PathProvider.getInstance(this)
        VpnManager.setConnector(Clash(this))
        CrashReporter.getInstance()?.init(this)
        // the config, then the fastest API host of its list, and the latest version
        RemoteConfigManager.loadConfig().doOnNext { SupportChat.configure(this) }.flatMap { RemoteConfigManager.pickHost() }.subscribeOn(WorkSchedulers.io())
            .subscribe({ Logger.log("api host $it") }, { Logger.log("config failed: $it") })
        RemoteConfigManager.loadVersion().subscribe({}, { Logger.log("version failed: $it") })
    }
}
