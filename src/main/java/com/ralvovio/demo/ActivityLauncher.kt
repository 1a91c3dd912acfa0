package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/** Starts a screen with extras given as name to value. */
object ActivityLauncher {
    fun launch(context: Context, type: Class<out Activity>, vararg extras: Pair<String, Any?>) {
        val intent = Intent(context, type)
        for ((key, value) in extras) when (value) {
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
