/*
 * Base for fragments that gives them the loading and toast helpers of ParentActivity through their
 * own MessageHelper, built on first use, and forwards login checks to the host activity.
 */
package com.ralvovio.demo.ui

import com.ralvovio.common.widget.BaseFragment
import com.ralvovio.demo.LoadingCallback
import com.ralvovio.demo.MessageHelper
import com.ralvovio.presentation.bean.User
import java.util.Objects
import rx.functions.Action1

open class ParentFragment : BaseFragment(), LoadingCallback {
    private var messageHelper: MessageHelper? = null

    open fun onBackPressed(): Boolean = false

    fun showToast(str: String) {
        showToastMessage(str)
    }

    /**
     * If the fragment has no activity, or it is not a ParentActivity, the exception is caught and
     * printed and the consumer is not called.
     */
    open fun checkLogin(consumer: Action1<User?>) {
        try {
            (Objects.requireNonNull(activity) as ParentActivity).checkLogin(consumer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissLoading() {
        getMessageHelper().hideLoading()
    }

    private fun getMessageHelper(): MessageHelper {
        if (messageHelper == null) {
            // Built from the activity at first use and reused afterwards.
            messageHelper = MessageHelper(activity)
        }
        return messageHelper!!
    }

    fun showLoading() {
        getMessageHelper().showLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    protected fun showToastMessage(str: String) {
        getMessageHelper().showToast(str)
    }

    override fun onFailure(str: String?) {
        dismissLoading()
        if (str != null) {
            showToast(str)
        }
    }

    override fun onComplete() {
        dismissLoading()
    }

    override fun onLoadingStart() {
        showLoading()
    }
}
