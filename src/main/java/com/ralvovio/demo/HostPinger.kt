package com.ralvovio.demo

import com.ralvovio.connect.TcpPinger
import java.net.URL

/** TcpPinger for a host given as a URL: the TCP connect time to its host and port in ms, tried up to attempts times. */
object HostPinger {
    fun ping(url: String, attempts: Int): AdLoadResult<Long> {
        val u = URL(url)
        return TcpPinger.ping(u.host, if (u.port > 0) u.port else u.defaultPort).map { it.toLong() }
            .retry((attempts - 1).toLong()).subscribeOn(WorkSchedulers.io())
    }
}
