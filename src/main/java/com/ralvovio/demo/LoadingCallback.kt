package com.ralvovio.demo

/** The screens' name for RequestView: the view models call it around each request. */
typealias LoadingCallback = RequestView
