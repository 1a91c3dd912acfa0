package com.ralvovio.demo.utils.adv

import android.content.Context
import com.ralvovio.demo.AdLoadResult

interface AdProvider<T> {
    fun loadAd(context: Context, vararg args: Any): AdLoadResult<T>
    val type: AdFormat
}
