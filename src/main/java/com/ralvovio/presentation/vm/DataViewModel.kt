package com.ralvovio.presentation.vm

import android.app.Application

/** A view model that loads one item by its id. */
abstract class DataViewModel<T, R : Resource<T>>(application: Application) : BaseViewModel<T, R>(application) {
    abstract fun loadData(id: String?)
}
