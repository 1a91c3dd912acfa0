package com.ralvovio.demo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.ui.FeedbackActivity
import com.ralvovio.demo.ui.InviteActivity
import com.ralvovio.demo.ui.MainStorePageFragment
import com.ralvovio.demo.ui.NotificationActivity
import com.ralvovio.demo.ui.OrderListActivity
import com.ralvovio.demo.ui.PayRechargeActivity
import com.ralvovio.demo.ui.ShareActivity
import com.ralvovio.demo.ui.TicketListActivity
import com.ralvovio.demo.utils.SupportChat
import com.ralvovio.demo.utils.adv.AdRoute
import com.ralvovio.demo.utils.adv.AdmobProviders
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.ShareUrlViewModel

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
        // Support: tickets, notices, invite, share (with the user's share URL), contact and chat
        findViewById<View>(R.id.btnTickets).setOnClickListener { ActivityLauncher.launch(this, TicketListActivity::class.java) }
        findViewById<View>(R.id.btnNotices).setOnClickListener { ActivityLauncher.launch(this, NotificationActivity::class.java) }
        findViewById<View>(R.id.btnInvite).setOnClickListener { ActivityLauncher.launch(this, InviteActivity::class.java) }
        val shareUrl = ViewModelProviders.of(this).get(ShareUrlViewModel::class.java)
        shareUrl.observerData(this, Observer {
            if (it is Resource.Success) QrcodeProvider.get().shareUrl = it.data
            ActivityLauncher.launch(this, ShareActivity::class.java)
        })
        findViewById<View>(R.id.btnShare).setOnClickListener { shareUrl.get() }
        findViewById<View>(R.id.btnContact).setOnClickListener { ActivityLauncher.launch(this, FeedbackActivity::class.java) }
        findViewById<View>(R.id.btnChat).setOnClickListener { SupportChat.openChat(this) }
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
