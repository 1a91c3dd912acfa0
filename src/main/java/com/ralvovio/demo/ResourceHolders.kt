package com.ralvovio.demo

// The app's resource classes (R) under the names the screens use.
typealias StringRes = R.string
typealias LayoutRes = R.layout
typealias DimenIds = R.dimen
typealias ColorIds = R.color
typealias AnimIds = R.anim
typealias MenuRes = R.menu
