package com.ralvovio.demo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ralvovio.demo.ui.MainStorePageFragment
import com.ralvovio.demo.ui.OrderListActivity
import com.ralvovio.demo.ui.PayRechargeActivity
import com.ralvovio.demo.utils.adv.AdRoute
import com.ralvovio.demo.utils.adv.AdmobProviders

/** The main screen: the launcher; it reaches every screen of the app. */
class MainActivity : AppCompatActivity() {
    private lateinit var vpnPanel: MainVpnPanel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        vpnPanel = MainVpnPanel(this)
        // The store: the plans, my orders and the balance recharge
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.main_store_page, MainStorePageFragment.newInstance()).commit()
        findViewById<View>(R.id.btnOrders).setOnClickListener { ActivityLauncher.launch(this, OrderListActivity::class.java) }
        findViewById<View>(R.id.btnRecharge).setOnClickListener { ActivityLauncher.launch(this, PayRechargeActivity::class.java) }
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
