package com.ralvovio.demo

// The app's names for R's resource classes, as the Kotlin screens call them.
typealias LayoutRes = R.layout
typealias ColorIds = R.color
typealias DimenIds = R.dimen
typealias AnimIds = R.anim
typealias MenuRes = R.menu
