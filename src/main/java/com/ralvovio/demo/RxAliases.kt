package com.ralvovio.demo

// The app's name for RxJava 1's Observable (only this line until the owner's file of aliases lands).
typealias AdLoadResult<T> = rx.Observable<T>
