/*
 * Sends ad requests for named routes to providers that are created lazily and cached per format
 * and ad unit id. Each public call resolves its provider through getOrCreateAd, so the first use
 * of a route creates the provider and later calls reuse it. When the route is null, interstitial
 * calls fall back to the splash route list and native destruction falls back to the connect list.
 * Calls return false or null when a route has no ad unit configured.
 */
package com.ralvovio.demo.utils.adv

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.ralvovio.demo.BannerAd
import com.ralvovio.demo.IncentiveAd
import com.ralvovio.demo.InterstitialAdProvider
import com.ralvovio.demo.NativeAdProvider
import com.ralvovio.demo.SplashAd
import rx.Observable
import rx.functions.Action0

object AdmobProviders {
    /**
     * The outer key is the format and the inner key is the ad unit id; a null id is a valid key,
     * so all routes whose id is null share one provider per format.
     */
    private val providersByType = HashMap<AdFormat, MutableMap<String?, AdProvider<*>>>()

    /**
     * Routes handled, in this order, when destroyNativeAds receives no route.
     */
    private val connectSources = arrayListOf(
        AdRoute.Connect,
        AdRoute.ConnectTest,
        AdRoute.Lines,
    )

    /**
     * Fallback order for interstitial calls without a route: Connect is checked before Splash.
     */
    private val splashSources = arrayListOf(
        AdRoute.Connect,
        AdRoute.Splash,
    )

    private val linesSources = arrayListOf(
        AdRoute.Lines,
    )

    // Providers are cached per format and ad unit id; an empty id means no ad is configured for the route.
    @Suppress("UNCHECKED_CAST")
    private fun <T : AdProvider<*>> getOrCreateAd(type: AdFormat, route: AdRoute?): T? {
        // Ensures the inner map exists, so the non-null assertions below cannot throw.
        providersByType.putIfAbsent(type, mutableMapOf())
        val id = when (type) {
            AdFormat.Native -> NativeAdProvider.getAdUnitId(route)
            AdFormat.Banner -> BannerAd.getAdUnitId(route)
            AdFormat.Incentive -> IncentiveAd.getAdUnitId(route)
            AdFormat.Splash -> SplashAd.getAdUnitId(route)
            AdFormat.Initialized -> InterstitialAdProvider.getAdUnitId(route)
        }
        if (id != null && id.isEmpty()) return null
        // The cached instance keeps the route it was built with, so a later route that resolves to
        // the same id gets that provider rather than a new one.
        if (providersByType[type]!![id] == null) {
            val singleton = when (type) {
                AdFormat.Native -> NativeAdProvider(route)
                AdFormat.Banner -> BannerAd(route)
                AdFormat.Incentive -> IncentiveAd(route)
                AdFormat.Splash -> SplashAd(route)
                AdFormat.Initialized -> InterstitialAdProvider(route)
            }
            providersByType[type]!![id] = singleton
        }
        // T must be the class built for type, otherwise the cast fails where the caller uses the
        // result.
        return providersByType[type]!![id] as T
    }

    fun destroyNativeAds(context: Context, route: AdRoute?) {
        if (route != null) {
            val provider: NativeAdProvider? = getOrCreateAd(AdFormat.Native, route)
            provider?.destroy(context)
        } else {
            connectSources.forEach {
                val provider: NativeAdProvider? = getOrCreateAd(AdFormat.Native, it)
                provider?.destroy(context)
            }
        }
    }

    fun showInterstitial(activity: Activity, route: AdRoute?): Boolean {
        if (route != null) {
            // Returns false without calling show when the route's interstitial is not loaded or
            // not configured.
            return if (!isInterstitialAvailable(route)) false else getOrCreateAd<InterstitialAdProvider>(AdFormat.Initialized, route)?.show(activity) ?: false
        }

        // Only the first loaded interstitial is shown; for example, if Connect is loaded, Splash
        // is never checked.
        splashSources.forEach {
            val available = getOrCreateAd<InterstitialAdProvider>(AdFormat.Initialized, it)?.isLoaded() ?: false
            if (available) {
                return getOrCreateAd<InterstitialAdProvider>(AdFormat.Initialized, it)?.show(activity) ?: false
            }
        }

        return false
    }

    /**
     * Returns false when no splash unit is configured for the route, and in that case this code
     * never invokes callback.
     */
    fun showSplash(activity: Activity, route: AdRoute = AdRoute.Splash, callback: Action0): Boolean {
        return getOrCreateAd<SplashAd>(AdFormat.Splash, route)?.show(activity, callback) ?: false
    }

    /**
     * A null result means the route has no interstitial unit, so callers must handle a missing
     * Observable.
     */
    fun loadInterstitial(context: Context, route: AdRoute): Observable<InterstitialAd>? {
        return getOrCreateAd<InterstitialAdProvider>(AdFormat.Initialized, route)?.loadAd(context)
    }

    fun isInterstitialAvailable(route: AdRoute?): Boolean {
        if (route != null) {
            return getOrCreateAd<InterstitialAdProvider>(AdFormat.Initialized, route)?.isLoaded() ?: false
        }

        AdmobProviders.splashSources.forEach {
            val isLoaded = getOrCreateAd<InterstitialAdProvider>(AdFormat.Initialized, it)?.isLoaded() ?: false
            if (isLoaded) return true
        }
        return false
    }

    fun bindNativeAd(activity: Activity, route: AdRoute, view: UnifiedNativeAdView): NativeAdProvider.BindResult? {
        val provider: NativeAdProvider? = getOrCreateAd(AdFormat.Native, route)
        return provider?.bind(activity, view)
    }

    /**
     * A null source destroys the interstitials of every splash fallback route.
     */
    fun destroyInterstitial(context: Context, source: AdRoute?) {
        if (source != null) {
            val ad: InterstitialAdProvider? = getOrCreateAd(AdFormat.Initialized, source)
            ad?.destroy(context)
        } else {
            splashSources.forEach {
                val ad: InterstitialAdProvider? = getOrCreateAd(AdFormat.Initialized, it)
                ad?.destroy(context)
            }
        }
    }
}
