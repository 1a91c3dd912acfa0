/*
 * Launches MainActivity through Robolectric's full setup lifecycle and checks that the main_title
 * view reads "VPN Client".
 */
package com.ralvovio.demo

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherShowsMainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("VPN Client", activity.findViewById<TextView>(R.id.main_title).text.toString())
    }
}
