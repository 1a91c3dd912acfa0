/*
 * Loads an interstitial for a route through the ad network and keeps the latest one, so a screen
 * can later ask whether it is ready and show it. Each subscription to loadAd replaces the kept ad
 * with a new one. That ad is emitted and the stream completes once it loads; otherwise the stream
 * errors with the network's code. isLoaded and show read the kept ad, while destroy detaches its
 * listener and drops it, after which both report nothing loaded. Subclasses can change the ad unit
 * by overriding adUnitId.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdProvider
import com.ralvovio.demo.utils.adv.AdRoute
import rx.Observable

/** The interstitial ad of a route: loaded through the ad network, shown over an activity once it is loaded. */
open class InterstitialAdProvider(protected val route: AdRoute?) : AdProvider<InterstitialAd> {
    override val type = AdFormat.Initialized
    private var ad: InterstitialAd? = null

    protected open fun adUnitId() = getAdUnitId(route)

    override fun loadAd(context: Context, vararg args: Any): Observable<InterstitialAd> = Observable.create { subscriber ->
        val ad = InterstitialAd(context)
        this.ad = ad
        ad.adUnitId = adUnitId()
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                subscriber.onNext(ad)
                subscriber.onCompleted()
            }

            override fun onAdFailedToLoad(errorCode: Int) = subscriber.onError(IllegalStateException("No ad: error $errorCode"))
        }
        ad.loadAd(AdRequest.Builder().build())
    }

    fun isLoaded(): Boolean = ad?.isLoaded ?: false

    fun show(activity: Activity): Boolean {
        // show returns false without showing anything when no ad is kept or the kept ad has not
        // finished loading.
        val ad = ad?.takeIf { it.isLoaded } ?: return false
        ad.show()
        return true
    }

    fun destroy(context: Context) {
        ad?.adListener = null
        ad = null
    }

    companion object {
        /** The ad unit of each route that shows interstitials; "" (no ad) for the others. */
        @JvmStatic
        fun getAdUnitId(route: AdRoute?): String = when (route) {
            AdRoute.Connect -> "ca-app-pub-3940256099942544/1033173712"
            else -> ""
        }
    }
}
