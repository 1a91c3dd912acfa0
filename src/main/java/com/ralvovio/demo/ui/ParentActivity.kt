/*
 * Base for screens such as OrderListActivity: it wraps the base context, sets the window
 * background, and posts initView to the decor view from onCreate, skipping it once the activity is
 * finishing or destroyed. Status-bar colouring and the immersion bar stay off unless a subclass
 * overrides their enable hooks. Loading, toast and LoadingCallback events all go to one
 * MessageHelper built on first use, and login checks go to a LoginChecker built on first use and
 * told about each resume.
 */
package com.ralvovio.demo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.gyf.immersionbar.ImmersionBar
import com.ralvovio.common.widget.BaseActivity
import com.ralvovio.demo.AnimIds
import com.ralvovio.demo.ColorIds
import com.ralvovio.demo.CommonUtils
import com.ralvovio.demo.ContextHelper
import com.ralvovio.demo.LoadingCallback
import com.ralvovio.demo.Logger
import com.ralvovio.demo.MessageHelper
import com.ralvovio.demo.utils.LoginChecker
import com.ralvovio.presentation.bean.User
import rx.functions.Action1

@SuppressLint("Registered")
open class ParentActivity : BaseActivity(), LoadingCallback {
    /**
     * Stays null until getLoginChecker first runs, so onResume only forwards once a login check
     * has been made.
     */
    private var loginChecker: LoginChecker? = null
    private var messageHelper: MessageHelper? = null

    /** This screen, as the context its code hands on. */
    val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = window.decorView
        rootView.setBackgroundResource(ColorIds.colorWindowBackground)
        // Posting defers initView until after the whole onCreate chain returns, so a subclass's
        // setContentView after super.onCreate is in place first.
        rootView.post { dispatchInit(this@ParentActivity, savedInstanceState) }
        initImmersionBar()
        applyStatusBar()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    protected open fun initImmersionBar() {
        if (isImmersionBarEnabled() && supportsStatusBarColor()) {
            ImmersionBar.with(this).init()
        }
    }

    protected open fun isImmersionBarEnabled(): Boolean = false

    fun showToast(str: String) {
        showToastMessage(str)
    }

    protected open fun applyStatusBar() {
        // With it enabled, API 23 and up only add the light-status-bar flag; lower levels set the
        // status bar colour from getStatusBarColor instead.
        if (!isStatusBarEnabled()) return
        if (supportsLightStatusBar()) {
            Logger.info("启用StatusBar Light主题")
            // OR keeps the flags already set on the decor view.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            setStatusBarColor(getStatusBarColor())
        }
    }

    protected fun getLoginChecker(): LoginChecker {
        if (loginChecker == null) {
            loginChecker = LoginChecker(self())
        }
        return loginChecker!!
    }

    protected open fun isStatusBarEnabled(): Boolean = false

    override fun onResume() {
        super.onResume()
        loginChecker?.onResume()
    }

    /**
     * Always hides loading, but toasts only a non-null message.
     */
    override fun onFailure(str: String?) {
        dismissLoading()
        if (str != null) {
            showToast(str)
        }
    }

    fun checkLogin(consumer: Action1<User?>) {
        getLoginChecker().checkLogin(consumer)
    }

    fun showToastById(@StringRes stringId: Int) {
        showToastByRes(stringId)
    }

    protected open fun getStatusBarColor(): Int {
        // The colour is cached in the companion, so it is loaded once for all screens; 0 means not
        // loaded yet, so a colour that resolves to 0 is read again on every call.
        if (cachedStatusBarColor == 0) {
            cachedStatusBarColor = resources.getColor(ColorIds.colorStatusBarLight)
        }
        return cachedStatusBarColor
    }

    protected open fun supportsStatusBarColor(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    fun showLoading() {
        getMessageHelper().showLoading()
    }

    protected fun showToastByRes(resId: Int) {
        getMessageHelper().showToastRes(resId)
    }

    fun dismissLoading() {
        getMessageHelper().hideLoading()
    }

    protected open fun supportsLightStatusBar(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    override fun onComplete() {
        dismissLoading()
    }

    override fun onLoadingStart() {
        showLoading()
    }

    /**
     * The same animation is used for entering and exiting.
     */
    fun startActivityNoSlide(intent: Intent) {
        super.startActivity(intent)
        val anim = AnimIds.anim_no_slide
        overridePendingTransition(anim, anim)
    }

    protected open fun setStatusBarColor(color: Int) {
        // Window.statusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
    }

    private fun getMessageHelper(): MessageHelper {
        if (messageHelper == null) {
            messageHelper = MessageHelper(this)
        }
        return messageHelper!!
    }

    override fun attachBaseContext(newBase: Context?) {
        // The context returned by ContextHelper.wrap becomes this activity's base context.
        super.attachBaseContext(ContextHelper.wrap(newBase))
    }

    protected fun showToastMessage(str: String) {
        getMessageHelper().showToast(str)
    }

    companion object {
        private var cachedStatusBarColor = 0

        /**
         * Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
         */
        private fun dispatchInit(activity: ParentActivity, savedInstanceState: Bundle?) {
            if (CommonUtils.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.initView(savedInstanceState)
                }
            } else if (!activity.isFinishing) {
                activity.initView(savedInstanceState)
            }
        }
    }
}
