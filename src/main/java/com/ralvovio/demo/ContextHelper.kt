package com.ralvovio.demo

import android.content.Context

/** Wraps each screen's base context; the app has no language setting of its own, so the context is kept. */
object ContextHelper {
    @JvmStatic
    fun wrap(context: Context?): Context? = context
}
