/*
 * Lets the user top up a balance by picking a pay type for an amount typed into inputMoney.
 * Tapping a pay type builds a PayRequestEditor and sends it through PayRequestViewModel, and
 * onPayResult gets the reply. A successful reply goes to CheckoutHelper.checkout, and when
 * checkout reports back, user info is reloaded through UserInfoViewModel. Each successful
 * user-info result redraws the balance from SessionManager. The click listener reads payViewModel
 * only when a pay type is tapped, so the view model being created later in initView still gives it
 * a value by then.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.SpaceItemDecoration
import com.ralvovio.demo.utils.CheckoutHelper
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.PayRequestViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel

class PayRechargeActivity : ParentActivity() {
    private var payViewModel: PayRequestViewModel? = null
    private var payTypeAdapter: PayTypeAdapter? = null
    /**
     * Holds the pay id of the last successful pay reply, or an empty string when that reply had no
     * id.
     */
    private var payId: String = ""
    private var userViewModel: UserInfoViewModel? = null

    public override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        // Shows the balance cached in SessionManager right away, before any refresh from the
        // server.
        showBalance()
        payTypeAdapter = PayTypeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerPayType).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerPayType).adapter = payTypeAdapter
        findViewById<RecyclerView>(R.id.recyclerPayType).addItemDecoration(
            SpaceItemDecoration(
                resources
                    .getDimensionPixelSize(R.dimen.sizeMarginSmall2)
            )
        )
        payTypeAdapter?.appendItems(CheckoutHelper.getPayTypes(), false)
        payTypeAdapter?.listener = object : PayTypeAdapter.OnPayTypeClickListener {
            override fun onPayTypeClick(payType: PayType) {
                // The loading indicator shown here is dismissed at the start of onPayResult,
                // whatever state the result has.
                showLoading()
                hideSoftInput()
                val editor = PayRequestEditor()
                // Plan id, promo and auto reset are fixed for every request, so only the amount,
                // the payment value and the pay type change from tap to tap.
                editor.planId = "0"
                editor.promo = ""
                editor.autoReset = false
                // A pay type with a null value sends an empty payment string.
                editor.payment = payType.value ?: ""
                // The amount is sent as the raw field text, so typing "50" sends "50" with no
                // parsing or checks here.
                editor.price = findViewById<EditText>(R.id.inputMoney).text.toString()
                editor.payType = payType
                payViewModel?.get(editor)
            }
        }
        payViewModel =
            ViewModelProviders.of(this).get(PayRequestViewModel::class.java)
        payViewModel?.observerData(
            this
        ) { dataState ->
            this.onPayResult(dataState)
        }
        userViewModel =
            ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userViewModel?.observerData(
            this
        ) { dataState -> this.onUserInfoResult(dataState) }
    }

    /**
     * Only a success redraws the balance; failures and other states leave the shown value
     * unchanged.
     */
    private fun onUserInfoResult(resource: Resource<*>) {
        if (resource is Resource.Success) {
            showBalance()
        }
    }

    /**
     * Loading is dismissed before the branch, so it is cleared for success, failure and any other
     * state alike.
     */
    private fun onPayResult(resource: Resource<Payment>) {
        dismissLoading()
        if (resource is Resource.Success) {
            val payment = resource.data
            // Falls back to an empty string when the payment or its payId is null.
            payId = (if (payment?.payId != null) payment.payId else "")!!
            CheckoutHelper.checkout(
                this,
                resource.data,
                findViewById<EditText>(R.id.inputMoney).text.toString(),
                listener = object : CheckoutDialog.OnCheckoutListener {
                    // The success flag is not read, so user info is reloaded after every checkout
                    // outcome and the balance is refreshed either way.
                    override fun onResult(success: Boolean) {
                        userInfo()
                    }
                })
        } else if (resource is Resource.Failure) {
            // Uses "Error" when the throwable carries no message.
            showToast(resource.throwable.message ?: "Error")
        }
    }

    private fun showBalance() {
        findViewById<TextView>(R.id.textBalance).text =
            SessionManager.instance.balance
    }

    private fun userInfo() {
        userViewModel?.info(false)
    }

    /**
     * initView looks up views in activity_recharge, so it depends on this layout being set.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_recharge)
    }
}
