package com.ralvovio.demo

import android.content.Context

/** The context a screen runs in: the system's, with its locale. */
object ContextHelper {
    fun wrap(context: Context?): Context? = context
}
