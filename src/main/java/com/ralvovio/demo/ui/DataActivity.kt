package com.ralvovio.demo.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.presentation.vm.DataViewModel
import com.ralvovio.presentation.vm.Resource
import java.lang.reflect.ParameterizedType

/**
 * A screen for one item: shows the item handed in as "data" at once, then loads it again by its "id" through
 * the screen's view model (VM) and shows what arrives.
 */
abstract class DataActivity<T, VM : DataViewModel<T, Resource<T>>> : ParentActivity() {
    var activePlan: T? = null
    protected lateinit var dataViewModel: VM

    abstract fun renderPlan()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initViews(savedInstanceState)
    }

    @Suppress("UNCHECKED_CAST")
    open fun initViews(savedInstanceState: Bundle?) {
        activePlan = intent.getParcelableExtra<Parcelable>("data") as T?
        if (activePlan != null) renderPlan()
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VM>
        dataViewModel = ViewModelProviders.of(this).get(type)
        dataViewModel.observerData(this) {
            if (it is Resource.Success && it.data != null) {
                activePlan = it.data
                renderPlan()
            } else if (it is Resource.Failure) it.throwable.message.orEmpty().shortToast()
        }
        dataViewModel.loadData(intent.getStringExtra("id"))
    }

    fun String.shortToast() = showToast(this)
}
