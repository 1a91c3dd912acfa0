/*
 * Downloads a URL to a local file and reports the saved file's absolute path through an RxJava
 * Observable. Each subscription enqueues a request on the shared OkHttp client. The callback
 * either streams the body to disk in 2048-byte chunks, then emits the path and completes, or emits
 * an error.
 */
package com.ralvovio.demo.clash

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable

object DownloadUtil {

    /**
     * Shared by every download call.
     */
    private val okHttpClient = OkHttpClient()

    fun download(url: String, savePath: String): Observable<String> {
        // Each subscription sends its own request.
        return Observable.create { emitter ->

            val request = Request.Builder().url(url).build()

            val call = okHttpClient.newCall(request)

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    emitter.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {

                    val byteArray = ByteArray(2048)

                    var inputStream: InputStream? = null
                    var fileOutputStream: FileOutputStream? = null
                    try {
                        inputStream = response.body()!!.byteStream()
                        // Non-2xx statuses fail before any file is created, e.g. a 404 emits
                        // IOException "HTTP 404".
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")

                        response.body()!!.contentLength()

                        val file = File(savePath)

                        fileOutputStream = FileOutputStream(file)

                        // read may fill less than the buffer, so only len bytes are written, and
                        // -1 marks the end of the stream.
                        while (true) {
                            val len = inputStream.read(byteArray)

                            if (len == -1) {
                                break
                            }

                            fileOutputStream.write(byteArray, 0, len)
                        }

                        fileOutputStream.flush()

                        emitter.onNext(file.absolutePath)
                        emitter.onCompleted()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    } finally {
                        // Separate try blocks let the output stream close even if closing the
                        // input fails.
                        try {
                            inputStream?.close()
                        } catch (e: IOException) {

                        }

                        try {
                            fileOutputStream?.close()
                        } catch (e: IOException) {

                        }
                    }
                }
            })
        }
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c.yaml" gives "c.yaml"; with no slash,
     * lastIndexOf gives -1 and the whole url is returned.
     */
    fun getNameFromUrl(url: String): String {
        return url.substring(url.lastIndexOf("/") + 1)
    }
}
