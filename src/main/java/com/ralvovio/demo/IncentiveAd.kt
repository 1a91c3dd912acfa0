/*
 * Wraps the ad network's rewarded-ad load in an Observable. Subscribing builds a RewardedAd for
 * the route's unit and requests it. Once it loads, the ad is emitted and the stream completes; if
 * it fails, the stream errors. Each subscription creates and loads a new ad, and the provider
 * caches nothing.
 */
package com.ralvovio.demo

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdProvider
import com.ralvovio.demo.utils.adv.AdRoute
import rx.Observable

/** The rewarded ("incentive") ad of a route, loaded through the ad network. */
class IncentiveAd(private val route: AdRoute?) : AdProvider<RewardedAd> {
    override val type = AdFormat.Incentive

    override fun loadAd(context: Context, vararg args: Any): Observable<RewardedAd> = Observable.create { subscriber ->
        val ad = RewardedAd(context, getAdUnitId(route))
        ad.loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                subscriber.onNext(ad)
                subscriber.onCompleted()
            }

            // A load failure becomes an IllegalStateException carrying the network's numeric error
            // code, so subscribers see a single error type.
            override fun onRewardedAdFailedToLoad(errorCode: Int) = subscriber.onError(IllegalStateException("No ad: error $errorCode"))
        })
    }

    companion object {
        /** No screen shows rewarded ads: "" (no ad) for every route. */
        @JvmStatic
        fun getAdUnitId(route: AdRoute?): String = ""
    }
}
