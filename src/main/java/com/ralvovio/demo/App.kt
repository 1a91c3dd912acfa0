package com.ralvovio.demo

import android.app.Application

/** The application: sets the app's own parts going at launch. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PathProvider.getInstance(this)
    }
}
