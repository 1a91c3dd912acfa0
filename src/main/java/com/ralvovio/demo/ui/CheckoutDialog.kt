/*
 * Shows a bottom-sheet payment page. showPayment draws a QR code for the payment string, wires the
 * buttons and creates a PayQueryViewModel observed through the hosting activity. Confirm asks that
 * model whether payment pid went through, and handlePayResult turns the answer into a toast, a
 * listener callback and a dismissal. Cancel dismisses and reports false at once.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralvovio.common.widget.dialog.BottomSheetDialog
import com.ralvovio.demo.DimenIds
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.StringRes
import com.ralvovio.demo.utils.QrCodeGenerator
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.PayQueryViewModel

class CheckoutDialog(context: Context) : BottomSheetDialog(context) {

    private var viewModel: PayQueryViewModel? = null
    /**
     * The context must be a ParentActivity; any other context makes this cast throw.
     */
    val activity: ParentActivity = context as ParentActivity
    var listener: OnCheckoutListener? = null

    init {
        setContentView(LayoutInflater.from(activity)
            .inflate(LayoutRes.dialog_pay_qrcode ,null))
        setCanceledOnTouchOutside(false)
    }

    fun showPayment(qrCode: String, payType: PayType?,pid: String, amount: String, currency: String) {
        val bitmap = QrCodeGenerator.createQrCode(qrCode, activity.resources.getDimensionPixelSize(DimenIds.size_250))
        findViewById<ImageView>(ResourceIds.imageCode).setImageBitmap(bitmap)

        // The Alipay button appears only when the pay type is 1; a null pay type hides it.
        findViewById<Button>(ResourceIds.btnAlipay).visibility = if (payType?.type ==1) View.VISIBLE else View.GONE
        // The currency comes first, so "¥" and "30" show as "¥30".
        findViewById<TextView>(ResourceIds.textMoney).text = currency+amount

        findViewById<Button>(ResourceIds.btnAlipay).setOnClickListener { openAlipay(qrCode) }
        findViewById<ImageView>(ResourceIds.btnClose).setOnClickListener { onCancelClicked() }
        findViewById<Button>(ResourceIds.btnConfirm).setOnClickListener { onConfirmClicked(pid, amount) }

        // the dialog's own view model: it sees only its own query's result
        viewModel = PayQueryViewModel(activity.application)
        viewModel?.observerData(activity, ::handlePayResult)
    }

    private fun openAlipay(code: String) {
        try {
            // The payment string is URL-encoded so it stays a single qrcode query value.
            val url = "alipays://platformapi/startapp?saId=10000007&qrcode=${Uri.encode(code)}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.showToastById(StringRes.pay_error_open_alipay)
        }
    }

    private fun onCancelClicked() {
        dismiss()
        listener?.onResult(false)
    }

    private fun onConfirmClicked(pid: String, amount: String) {
        activity.showLoading()
        // This uses the model built in showPayment, so showPayment must run before Confirm can
        // query.
        viewModel?.get(pid, amount)
    }

    private fun handlePayResult(resource: Resource<*>) {
        activity.dismissLoading()
        if (resource is Resource.Success) {
            // Only data equal to true counts as paid. Any other success data shows the error toast
            // and calls no listener.
            val success = resource.data == true
            activity.showToastById(if (success) StringRes.pay_status_success else StringRes.pay_status_error)
            if (success) {
                listener?.onResult(true)
            }
        } else if (resource is Resource.Failure) {
            activity.showToast(resource.throwable.message ?: "")
            listener?.onResult(false)
        }
        // The sheet closes after every observed resource, whatever its kind.
        dismiss()
    }

    interface OnCheckoutListener {
        fun onResult(result: Boolean)
    }
}
