package com.ralvovio.demo

import android.app.Application
import com.ralvovio.demo.utils.CrashReporter

/** The application: sets the app's own parts going at launch. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PathProvider.getInstance(this)
        CrashReporter.getInstance()?.init(this)
    }
}
