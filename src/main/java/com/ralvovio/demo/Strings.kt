package com.ralvovio.demo

/** The app's strings (R.string) under the name the beans use. */
typealias Strings = R.string
