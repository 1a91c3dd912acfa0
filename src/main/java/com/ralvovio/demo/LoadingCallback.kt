package com.ralvovio.demo

/** A screen's answer to a request's progress: the view models' RequestView under the screens' name. */
typealias LoadingCallback = RequestView
