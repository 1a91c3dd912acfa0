package com.ralvovio.demo

/** A screen's answer to a request's progress: started, finished, failed with a message (the view models' RequestView). */
typealias LoadingCallback = RequestView
