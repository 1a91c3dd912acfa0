package com.ralvovio.demo

import android.content.Context

/** The application context, as PathProvider holds it. */
object AppContext {
    @JvmStatic
    fun instance(): Context = PathProvider.getInstance().context
}
