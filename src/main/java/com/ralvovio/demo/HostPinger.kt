package com.ralvovio.demo

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

/** The TCP connect time to a URL's host and port in ms, as TcpPinger measures a line; tried up to attempts times. */
object HostPinger {
    fun ping(url: String, attempts: Int): AdLoadResult<Long> = AdLoadResult.fromCallable {
        val u = URL(url)
        val start = System.currentTimeMillis()
        Socket().use { it.connect(InetSocketAddress(u.host, if (u.port > 0) u.port else u.defaultPort), 5000) }
        System.currentTimeMillis() - start
    }.retry((attempts - 1).toLong()).subscribeOn(WorkSchedulers.io())
}
