package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdProvider
import com.ralvovio.demo.utils.adv.AdRoute
import rx.Observable

/** The native ad of a route: loaded through the ad network, bound into a UnifiedNativeAdView. */
class NativeAdProvider(private val route: AdRoute?) : AdProvider<UnifiedNativeAd> {
    override val type = AdFormat.Native
    private var ad: UnifiedNativeAd? = null

    override fun loadAd(context: Context, vararg args: Any): Observable<UnifiedNativeAd> = Observable.create { subscriber ->
        AdLoader.Builder(context, getAdUnitId(route))
            .forUnifiedNativeAd { loaded ->
                ad = loaded
                subscriber.onNext(loaded)
                subscriber.onCompleted()
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) = subscriber.onError(IllegalStateException("No ad: error $errorCode"))
            })
            .build().loadAd(AdRequest.Builder().build())
    }

    /** Shows the loaded ad in the view; null while none is loaded. */
    fun bind(activity: Activity, view: UnifiedNativeAdView): BindResult? {
        val ad = ad ?: return null
        view.setNativeAd(ad)
        return BindResult(ad, view)
    }

    fun destroy(context: Context) {
        ad?.destroy()
        ad = null
    }

    class BindResult(val ad: UnifiedNativeAd, val view: UnifiedNativeAdView)

    companion object {
        /** No screen shows native ads: "" (no ad) for every route. */
        @JvmStatic
        fun getAdUnitId(route: AdRoute?): String = ""
    }
}
