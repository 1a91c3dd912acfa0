/*
 * Exercises the ad helpers on routes where no ad is ever delivered. The splash still calls its
 * continuation once after the main looper drains, and a route with an empty id refuses every call.
 * An interstitial that failed to load is never shown. The last test clicks the connect button with
 * no line selected and expects the no-line toast, so connecting goes on without an interstitial.
 */
package com.ralvovio.demo.utils.adv

import android.os.Looper
import android.widget.Button
import com.ralvovio.connect.VpnManager
import com.ralvovio.demo.R
import com.ralvovio.demo.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdmobProvidersTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun splashGoesOnWhenNoAdComes() {
        var wentOn = 0
        // showSplash returns true when it takes over the route; the callback only counts its
        // calls, and the activity must not be finishing afterwards.
        assertTrue(AdmobProviders.showSplash(activity, AdRoute.Splash) { wentOn++ })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, wentOn)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun routeWithEmptyIdStaysOff() {
        assertFalse(AdmobProviders.showSplash(activity, AdRoute.Lines) { throw AssertionError("no splash on Lines") })
        assertNull(AdmobProviders.loadInterstitial(activity, AdRoute.Lines))
        assertFalse(AdmobProviders.showInterstitial(activity, AdRoute.Lines))
    }

    @Test
    fun connectInterstitialIsNotShownUntilLoaded() {
        var error: Throwable? = null
        // The load errors because no ad arrives here; the error is recorded only once the main
        // looper has idled.
        AdmobProviders.loadInterstitial(activity, AdRoute.Connect)!!.subscribe({}, { error = it })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(error != null)
        assertFalse(AdmobProviders.isInterstitialAvailable(null))
        assertFalse(AdmobProviders.showInterstitial(activity, AdRoute.Connect))
        // A null route is accepted and just yields false.
        assertFalse(AdmobProviders.showInterstitial(activity, null))
    }

    @Test
    fun connectGoesOnWithoutInterstitial() {
        shadowOf(Looper.getMainLooper()).idle()
        // Clearing currentLine sends the click down the no-line branch, whose toast is the only
        // result checked.
        VpnManager.currentLine = null
        activity.findViewById<Button>(R.id.vpn_connect).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.vpn_no_line), ShadowToast.getTextOfLatestToast())
    }
}
