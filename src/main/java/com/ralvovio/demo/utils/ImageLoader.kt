package com.ralvovio.demo.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import okhttp3.OkHttpClient
import okhttp3.Request

/** Loads an image from its URL off the main thread and shows it in the view. */
object ImageLoader {
    private val client = OkHttpClient()

    fun loadImage(context: Context, view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) return
        Thread {
            val bitmap = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { BitmapFactory.decodeStream(it.body()?.byteStream()) }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) view.post { view.setImageBitmap(bitmap) }
        }.start()
    }
}
