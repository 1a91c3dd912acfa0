/*
 * Measures TCP latency by timing a plain socket connect to a host and port, delivered as a
 * single-value RxJava Observable. A 10-second timer runs alongside each connect and can end the
 * stream with a TimeoutException. Each subscription opens its own socket on the subscribing
 * thread.
 */
package com.ralvovio.connect

import java.net.Socket
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import rx.Observable

/**
 * 使用 TCP Socket 连接测试网络延迟
 */
object TcpPinger {

    /**
     * 测试服务器 TCP 连接
     *
     * @param host 服务器域名或IP
     * @param port 端口号
     * @return 返回延迟值（毫秒）
     */
    fun measure(host: String, port: Int): Observable<Int> {
        // Only delegates to ping; both names produce the same Observable.
        return ping(host, port)
    }

    fun ping(host: String, port: Int): Observable<Int> {
        // The connect blocks inside this lambda, so the thread it runs on is chosen by whatever
        // scheduler the caller subscribes on.
        return Observable.create { subscriber ->
            var socket: Socket? = null
            // 10 秒后按超时处理
            Observable.timer(10, TimeUnit.SECONDS)
                .subscribe {
                    // After 10 s this ends the stream with a TimeoutException and unsubscribes, so
                    // the success or error branch below sees isUnsubscribed and emits nothing
                    // more.
                    try {
                        subscriber.onError(TimeoutException("Time out"))

                        subscriber.unsubscribe()
                        socket?.close()
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                    }
                }
            try {
                // 记录开始时间
                val startTime = System.currentTimeMillis()

                // 直接建立 TCP 连接
                socket = Socket(host, port)
                socket.setSoTimeout(10000) // 读超时 10 秒

                // 计算延迟（连接建立的时间）
                val endTime = System.currentTimeMillis()
                // Wall-clock time around the Socket constructor, which covers name resolution plus
                // the TCP handshake; for example, start 1000 and end 1045 give 45 ms.
                val latency = (endTime - startTime).toInt()

                // 如果连接成功，关闭socket并返回延迟
                socket.close()
                // Skips emitting if the timeout already ended the stream, so no second terminal
                // event is sent.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(latency)
                    subscriber.onCompleted()
                    subscriber.unsubscribe()
                }
            } catch (e: Exception) {
                // 连接失败，返回错误
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e)
                    subscriber.unsubscribe()
                }
            }
        }
    }
}
