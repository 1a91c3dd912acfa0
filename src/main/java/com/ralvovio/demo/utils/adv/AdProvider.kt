/*
 * Contract for ad sources: loadAd emits the loaded ad, and type names its format.
 */
package com.ralvovio.demo.utils.adv

import android.content.Context
import rx.Observable

interface AdProvider<T> {
    fun loadAd(context: Context, vararg args: Any): Observable<T>
    val type: AdFormat
}
