package com.ralvovio.demo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.ui.FeedbackActivity
import com.ralvovio.demo.ui.InviteActivity
import com.ralvovio.demo.ui.MainStorePageFragment
import com.ralvovio.demo.ui.NotificationActivity
import com.ralvovio.demo.ui.OrderListActivity
import com.ralvovio.demo.ui.ParentActivity
import com.ralvovio.demo.ui.PayRechargeActivity
import com.ralvovio.demo.ui.ShareActivity
import com.ralvovio.demo.ui.TicketListActivity
import com.ralvovio.demo.ui.UpdatePasswordActivity
import com.ralvovio.demo.utils.SupportChat
import com.ralvovio.demo.utils.adv.AdRoute
import com.ralvovio.demo.utils.adv.AdmobProviders
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.NoticeViewModel
import com.ralvovio.presentation.vm.user.ShareUrlViewModel
import com.ralvovio.presentation.vm.user.UserSignInViewModel
import rx.functions.Action0
import rx.functions.Action1

/** The main screen: the launcher. It shows who is signed in and reaches every screen, each behind the sign-in gate. */
class MainActivity : ParentActivity() {
    private lateinit var vpnPanel: MainVpnPanel
    private lateinit var signInViewModel: UserSignInViewModel
    private lateinit var noticeViewModel: NoticeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RxBus.get().register(this)
        vpnPanel = MainVpnPanel(this)
        // The store: the plans, my orders and the balance recharge
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.main_store_page, MainStorePageFragment.newInstance()).commit()
        findViewById<View>(R.id.btnOrders).setOnClickListener { open(OrderListActivity::class.java) }
        findViewById<View>(R.id.btnRecharge).setOnClickListener { open(PayRechargeActivity::class.java) }
        // Support: tickets, notices, invite, share (with the user's share URL), contact and chat
        findViewById<View>(R.id.btnTickets).setOnClickListener { open(TicketListActivity::class.java) }
        findViewById<View>(R.id.btnNotices).setOnClickListener { open(NotificationActivity::class.java) }
        findViewById<View>(R.id.btnInvite).setOnClickListener { open(InviteActivity::class.java) }
        val shareUrl = ViewModelProviders.of(this).get(ShareUrlViewModel::class.java)
        shareUrl.observerData(this, Observer {
            // a failed fetch leaves no link: the share screen shows the panel's address
            QrcodeProvider.get().shareUrl = (it as? Resource.Success)?.data
            ActivityLauncher.launch(this, ShareActivity::class.java)
        })
        findViewById<View>(R.id.btnShare).setOnClickListener { checkLogin(Action1 { shareUrl.get() }) }
        findViewById<View>(R.id.btnContact).setOnClickListener { ActivityLauncher.launch(this, FeedbackActivity::class.java) }
        findViewById<View>(R.id.btnChat).setOnClickListener { SupportChat.openChat(this) }
        // The splash ad at start; then, or at once when the splash is off, the interstitial for connect is loaded
        val goOn = Action0 { AdmobProviders.loadInterstitial(this, AdRoute.Connect)?.subscribe({}, {}) }
        if (!AdmobProviders.showSplash(this, AdRoute.Splash, goOn)) goOn.call()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        signInViewModel = ViewModelProviders.of(this).get(UserSignInViewModel::class.java)
        signInViewModel.view = this
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel::class.java)
        noticeViewModel.observerData(this, Observer { notice ->
            (notice as? Resource.Success)?.data?.let {
                MessageDialog.Builder(this).setTitleText(it.title).setMessageText(it.content).setConfirmButton(getString(android.R.string.ok), null).showDialog()
            }
        })
        signInViewModel.observerData(this) { showSignStatus(); checkLogin(Action1 { showNotice() }) }
        showSignStatus()
        // A guest is sent to sign in, unless the saved credentials sign in at start (only with the captcha off, as in
        // BaseViewModel): then the gate follows that result. The session posts "sign_in_status_changed" when it signs in or out.
        if (SessionManager.instance.isLoggedIn || RemoteConfigManager.captchaLogin != 1 || !signInViewModel.autoSign()) checkLogin(Action1 { showNotice() })
    }

    /** The latest notice, when the config asks for it. */
    private fun showNotice() {
        if (RemoteConfigManager.notice == 1) noticeViewModel.get()
    }

    /** A screen that needs a user: it opens once one is signed in. */
    private fun open(type: Class<out Activity>) {
        checkLogin(Action1 { ActivityLauncher.launch(this, type) })
    }

    private fun showSignStatus() {
        val session = SessionManager.instance
        findViewById<TextView>(R.id.textUser).text =
            if (session.isLoggedIn) getString(R.string.main_signed_in, session.email(), session.balance) else getString(R.string.main_guest)
        invalidateOptionsMenu()
    }

    /** The account menu: sign in for a guest; change the password or sign out for a user. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuRes.menu_main, menu)
        val user = SessionManager.instance.isLoggedIn
        menu.findItem(R.id.actionSignIn).isVisible = !user
        menu.findItem(R.id.actionUpdatePassword).isVisible = user
        menu.findItem(R.id.actionSignOut).isVisible = user
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSignIn -> Navigator.gotoLogin(this)
            R.id.actionUpdatePassword -> open(UpdatePasswordActivity::class.java)
            R.id.actionSignOut -> {
                AccountStore.get().savePassword("")
                SessionManager.instance.logout()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        vpnPanel.onActivityResult(requestCode, resultCode)
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        vpnPanel.onDestroy()
        super.onDestroy()
    }
}
