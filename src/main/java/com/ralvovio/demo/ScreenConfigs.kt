package com.ralvovio.demo

/** Screen measures (dp) the lists pad by: the main screen has no bottom tab bar, so its lists keep no bottom padding for one. */
object ScreenConfigs {
    const val TAB_HEIGHT = 56
    const val BOTTOM_PADDING = 0
}
