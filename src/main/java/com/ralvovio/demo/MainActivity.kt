package com.ralvovio.demo

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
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
