package com.ralvovio.demo

// The app's name for RxJava 1's no-argument action (call()).
typealias AdCallback = rx.functions.Action0
