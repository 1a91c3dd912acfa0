/*
 * Result states that view models post: loading, success with nullable data, or failure.
 */
package com.ralvovio.presentation.vm

sealed class Resource<out T> {
    class Loading<T> : Resource<T>()
    data class Success<T>(val data: T?) : Resource<T>()
    data class Failure<T>(val throwable: Throwable) : Resource<T>()
}
