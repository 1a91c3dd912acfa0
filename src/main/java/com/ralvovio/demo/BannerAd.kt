/*
 * Loads a banner AdView as an RxJava Observable. Each subscription creates a view, sets the ad
 * unit id for the route and starts a load. A successful load emits the view and completes. A
 * failed load destroys the view and signals an error that carries the network's error code.
 */
package com.ralvovio.demo

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.ralvovio.demo.utils.adv.AdFormat
import com.ralvovio.demo.utils.adv.AdProvider
import com.ralvovio.demo.utils.adv.AdRoute
import rx.Observable

/** The banner ad of a route: an AdView loaded through the ad network. */
class BannerAd(private val route: AdRoute?) : AdProvider<AdView> {
    override val type = AdFormat.Banner

    override fun loadAd(context: Context, vararg args: Any): Observable<AdView> = Observable.create { subscriber ->
        val view = AdView(context)
        view.setAdUnitId(getAdUnitId(route))
        view.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                subscriber.onNext(view)
                subscriber.onCompleted()
            }

            // This overload receives an integer error code, which goes into the message, so code 3
            // gives "No ad: error 3".
            override fun onAdFailedToLoad(errorCode: Int) {
                view.destroy()
                subscriber.onError(IllegalStateException("No ad: error $errorCode"))
            }
        })
        view.loadAd(AdRequest.Builder().build())
    }

    companion object {
        /** No screen shows banners: "" (no ad) for every route. */
        @JvmStatic
        fun getAdUnitId(route: AdRoute?): String = ""
    }
}
