package com.ralvovio.demo

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdRoute
import rx.functions.Action0

/** The splash ad of a route, a full-screen ad shown at start. */
class SplashAd(route: AdRoute?) : InterstitialAdProvider(route) {
    override val type = AdFormat.Splash

    override fun adUnitId() = getAdUnitId(route)

    /** Loads the ad and shows it; the callback runs once it is closed, or when none comes. Always true. */
    fun show(activity: Activity, callback: Action0): Boolean {
        loadAd(activity).subscribe({ ad ->
            ad.adListener = object : AdListener() {
                override fun onAdClosed() = callback.call()
            }
            ad.show()
        }, { callback.call() })
        return true
    }

    companion object {
        /** The ad unit of each route that shows a splash; "" (no ad) for the others. */
        @JvmStatic
        fun getAdUnitId(route: AdRoute?): String = when (route) {
            AdRoute.Splash -> "ca-app-pub-3940256099942544/3419835294"
            else -> ""
        }
    }
}
