package com.ralvovio.demo

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.ui.MainStorePageFragment
import com.ralvovio.demo.ui.OrderListActivity
import com.ralvovio.demo.ui.PayRechargeActivity
import com.ralvovio.demo.utils.adv.AdRoute
import com.ralvovio.demo.utils.adv.AdmobProviders
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.demo.ui.ParentActivity
import com.ralvovio.presentation.vm.user.UserSignInViewModel

/** The main screen: the launcher. It shows who is signed in and opens every screen, each behind the sign-in gate. */
class MainActivity : ParentActivity() {

    private lateinit var signInViewModel: UserSignInViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RxBus.get().register(this)
        // The store: the plans, my orders and the balance recharge
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.main_store_page, MainStorePageFragment.newInstance()).commit()
        findViewById<View>(R.id.btnOrders).setOnClickListener { ActivityLauncher.start(this, OrderListActivity::class.java) }
        findViewById<View>(R.id.btnRecharge).setOnClickListener { ActivityLauncher.start(this, PayRechargeActivity::class.java) }
        // The splash ad at start; then, or at once when the splash is off, the interstitial for connect is loaded
        val goOn = AdCallback { AdmobProviders.loadInterstitial(this, AdRoute.Connect)?.subscribe({}, {}) }
        if (!AdmobProviders.showSplash(this, AdRoute.Splash, goOn)) goOn.call()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        signInViewModel = ViewModelProviders.of(this).get(UserSignInViewModel::class.java)
        signInViewModel.view = this
        signInViewModel.observerData(this) { showSignStatus() }
        findViewById<Button>(R.id.btnSignIn).setOnClickListener { Navigator.gotoLogin(this) }
        findViewById<Button>(R.id.btnSignOut).setOnClickListener { SessionManager.instance.logout() }
        val screens = findViewById<ViewGroup>(R.id.mainScreens)
        for (i in 0 until screens.childCount) screens.getChildAt(i).setOnClickListener(::openScreen)
        showSignStatus()
        // A signed-in start tells the screens that listen for it (the plan list); a guest is sent to sign in.
        checkLogin(Consumer { RxBus.get().post("sign_in_status_changed", SignStatus.User) })
    }

    private fun openScreen(button: View) {
        checkLogin(Consumer { Navigator.open(this, button.tag as String) })
    }

    private fun showSignStatus() {
        val session = SessionManager.instance
        findViewById<TextView>(R.id.textUser).text =
            if (session.isLoggedIn) getString(R.string.main_signed_in, session.email(), session.balance) else getString(R.string.main_guest)
        findViewById<View>(R.id.btnSignIn).visibility = if (session.isLoggedIn) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btnSignOut).visibility = if (session.isLoggedIn) View.VISIBLE else View.GONE
    }

    override fun onRestart() {
        super.onRestart()
        showSignStatus()
    }

    @Subscribe(tags = [Tag("sign_in_status_changed")], thread = EventThread.MAIN_THREAD)
    fun onSignStatusChanged(status: SignStatus) {
        showSignStatus()
    }

    /** A view model found the session expired: sign in again with the saved credentials. */
    @Subscribe(tags = [Tag("sign_in_request")], thread = EventThread.MAIN_THREAD)
    fun onSignInRequest(ignored: String) {
        signInViewModel.autoSign(true)
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }
}
