package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Starts a screen with its extras, each under its key. */
object ActivityLauncher {
    @JvmStatic
    fun launch(context: Context, type: Class<out Activity>, vararg extras: Pair<String, Any?>) {
        context.startActivity(intent(context, Intent(context, type), *extras))
    }

    /** The intent, with the extras, and a new task when the context isn't a screen. */
    fun intent(context: Context, intent: Intent, vararg extras: Pair<String, Any?>): Intent {
        for ((key, value) in extras) when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}
