package com.ralvovio.demo

import com.ralvovio.connect.TcpPinger
import java.net.URL
import rx.Observable

/** TcpPinger for a host given as a URL: the TCP connect time to its host and port in ms, tried up to attempts times. */
object HostPinger {
    fun ping(url: String, attempts: Int): Observable<Long> {
        val address = URL(url)
        return TcpPinger.ping(address.host, if (address.port > 0) address.port else address.defaultPort).map { it.toLong() }
            .retry((attempts - 1).toLong()).subscribeOn(WorkSchedulers.io())
    }
}
