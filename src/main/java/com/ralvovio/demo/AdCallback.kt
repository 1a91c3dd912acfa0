package com.ralvovio.demo

/** A callback run once something finished (RemoteConfigManager's host check). */
fun interface AdCallback {
    fun call()
}
