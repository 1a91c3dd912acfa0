package com.ralvovio.demo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralvovio.demo.utils.adv.AdRoute
import com.ralvovio.demo.utils.adv.AdmobProviders

/** The main screen: the launcher; it reaches every screen of the app. */
class MainActivity : AppCompatActivity() {
    private lateinit var vpnPanel: MainVpnPanel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        vpnPanel = MainVpnPanel(this)
        // The splash ad at start; then, or at once when the splash is off, the interstitial for connect is loaded
        val goOn = AdCallback { AdmobProviders.loadInterstitial(this, AdRoute.Connect)?.subscribe({}, {}) }
        if (!AdmobProviders.showSplash(this, AdRoute.Splash, goOn)) goOn.call()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        vpnPanel.onActivityResult(requestCode, resultCode)
    }

    override fun onDestroy() {
        vpnPanel.onDestroy()
        super.onDestroy()
    }
}
