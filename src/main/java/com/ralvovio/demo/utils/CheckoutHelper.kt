/*
 * Builds the list of payment options from the remote payment config, and sends a chosen payment to
 * an in-app web view, a web-content screen, an external app or a checkout dialog. getPayTypes
 * reads RemoteConfigManager.payConfig and turns its alipay and wechat values into PayType entries.
 * checkout branches first on RemoteConfigManager.checkoutStyle, then on the payment's type or
 * payType.system, and either navigates through Navigator or hands off to showCheckoutDialog.
 * Errors appear only as toasts, and only when the context is a ParentActivity.
 */
package com.ralvovio.demo.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ralvovio.demo.Navigator
import com.ralvovio.demo.PathProvider
import com.ralvovio.demo.StringRes
import com.ralvovio.demo.ui.CheckoutDialog
import com.ralvovio.demo.ui.ParentActivity
import com.ralvovio.presentation.bean.Config
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.remote.RemoteConfigManager

object CheckoutHelper {

    /**
     * Entries come in a fixed order, alipay-derived first and wechat-derived second, and the list
     * is empty when both values are 0. Equal values lead to one combined decision; unequal values
     * are decided one by one. For example, alipay 5 and wechat 1 give one pay_type_wolfpay entry
     * tagged "alipay", followed by the stock wechat entry.
     */
    fun getPayTypes(): List<PayType> {
        val payTypes = mutableListOf<PayType>()
        // A fresh default PaymentConfig stands in when no remote config is set, so the method
        // still returns a list.
        val paymentConfig = RemoteConfigManager.payConfig ?: Config.PaymentConfig()
        when {
            paymentConfig.alipay == paymentConfig.wechat -> {
                when (paymentConfig.alipay) {
                    0 -> {
                    }
                    // Equal value 2 merges both into one custom entry whose name joins the two
                    // stock names with a slash, e.g. names A and B give "A/B". A null name counts
                    // as an empty string, giving "A/" or "/B".
                    2 -> {
                        val names = ArrayList<String>().apply {
                            add(PayType.alipay().name ?: "")
                            add(PayType.wechat().name ?: "")
                        }
                        payTypes.add(PayType.custom(names.joinToString("/"), 2))
                    }
                    // Equal value 5, and likewise 10 below, adds only one entry with the
                    // pay_type_wolfpay label, tagged "alipay" and carrying that number; no wechat
                    // entry is added.
                    5 -> payTypes.add(
                        PayType.create(
                            PathProvider.getInstance().getString(StringRes.pay_type_wolfpay),
                            0,
                            "alipay",
                            5
                        )
                    )
                    10 -> payTypes.add(
                        PayType.create(
                            PathProvider.getInstance().getString(StringRes.pay_type_wolfpay),
                            0,
                            "alipay",
                            10
                        )
                    )
                    else -> {
                        // Any other equal value, such as 1, lists the stock alipay and wechat
                        // entries separately.
                        payTypes.add(PayType.alipay())
                        payTypes.add(PayType.wechat())
                    }
                }
            }
            else -> {
                // In the unequal case only 0 and 5 are special, so alipay 2 or 10 here adds the
                // stock alipay entry. For example, alipay 2 with wechat 0 yields just that one
                // entry.
                when (paymentConfig.alipay) {
                    0 -> {
                    }
                    5 -> payTypes.add(
                        PayType.create(
                            PathProvider.getInstance().getString(StringRes.pay_type_wolfpay),
                            0,
                            "alipay",
                            5
                        )
                    )
                    else -> {
                        payTypes.add(PayType.alipay())
                    }
                }
                when (paymentConfig.wechat) {
                    0 -> {
                    }
                    5 -> payTypes.add(
                        PayType.create(
                            PathProvider.getInstance().getString(StringRes.pay_type_wolfpay),
                            0,
                            "wechat",
                            5
                        )
                    )
                    else -> {
                        payTypes.add(PayType.wechat())
                    }
                }
            }
        }
        return payTypes
    }

    /**
     * The payment may be null. With style 5 a null payment reaches gotoWebContent with a null url;
     * with any other style it reaches showCheckoutDialog, which shows error_pay_qrcode. The
     * currency is only passed on to the dialog.
     */
    fun checkout(
        context: Context,
        payment: Payment?,
        price: String,
        currency: String = "￥",
        listener: CheckoutDialog.OnCheckoutListener?
    ) {
        when (RemoteConfigManager.checkoutStyle) {
            5 -> {
                // Style 5 ignores payType.system: only a type of exactly "qrcode" opens the
                // dialog, and everything else is handled as a link.
                if (!payment?.type.isNullOrEmpty() && payment?.type == "qrcode") {
                    showCheckoutDialog(payment, context, price, currency, listener)
                } else {
                    // Absolute http or https urls open in the web view flagged as a payment; any
                    // other url, null included, goes to gotoWebContent with true passed.
                    if (payment?.url?.startsWith("http://") == true
                        || payment?.url?.startsWith("https://") == true
                    ) {
                        Navigator.gotoWebView(
                            context,
                            context.getString(StringRes.order_purchase),
                            payment!!.url,
                            fromPayment = true
                        )
                    } else {
                        Navigator.gotoWebContent(
                            context,
                            context.getString(StringRes.order_purchase),
                            payment?.url,
                            true
                        )
                    }
                }
            }
            else -> {
                // Amounts between 0 and 5 are rejected for this payment system
                if (payment?.payType?.system == 7) {
                    // A price that does not parse becomes 0, which passes this check. For example,
                    // "3.5" is stopped, while "5", "0" and "abc" continue.
                    val amount = price.toFloatOrNull() ?: 0.00f
                    if (amount > 0f && amount < 5f) {
                        showErrorMessage(context, StringRes.error_pay_muggle_5)
                        return
                    }
                }
                // A system value of 3, 5 or 8 can only be read through a non-null payment, so the
                // !! below holds. These systems get the same url test as style 5.
                if (payment?.payType?.system == 3
                    || payment?.payType?.system == 5
                    || payment?.payType?.system == 8
                ) {
                    if (payment!!.url?.startsWith("http://") == true || payment.url?.startsWith("https://") == true) {
                        Navigator.gotoWebView(
                            context,
                            context.getString(StringRes.order_purchase),
                            payment.url,
                            fromPayment = true
                        )
                    } else {
                        Navigator.gotoWebContent(
                            context,
                            context.getString(StringRes.order_purchase),
                            payment.url,
                            true
                        )
                    }
                } else if (payment?.payType?.system == 2
                    || payment?.payType?.system == 6
                    || payment?.payType?.system == 7
                ) {
                    // Systems 2, 6 and 7 always use the web view, whatever the url scheme; system
                    // 7 arrives here only after passing the amount check.
                    Navigator.gotoWebView(
                        context,
                        context.getString(StringRes.order_purchase),
                        payment!!.url,
                        fromPayment = true
                    )
                } else if (payment?.payType?.system != 10) {
                    // Every other system, including a null payment or null payType, shows the
                    // checkout dialog.
                    showCheckoutDialog(payment, context, price, currency, listener)
                } else {
                    // System 10 opens the url with an ACTION_VIEW intent, so the system picks the
                    // app that handles it.
                    val uri = Uri.parse(payment?.url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * A null or empty url shows error_pay_qrcode and no dialog. Otherwise the url, payType, payId,
     * price and currency go to showPayment, and the listener is attached before the dialog is
     * shown.
     */
    private fun showCheckoutDialog(
        payment: Payment?,
        context: Context,
        price: String,
        currency: String,
        listener: CheckoutDialog.OnCheckoutListener?
    ) {
        if (payment?.url == null || payment.url?.isEmpty() == true) {
            showErrorMessage(context, StringRes.error_pay_qrcode)
            return
        }
        val checkoutDialog = CheckoutDialog(context)
        checkoutDialog.showPayment(
            payment?.url ?: "",
            payment?.payType,
            payment?.payId ?: "",
            price,
            currency
        )
        checkoutDialog.listener = listener
        checkoutDialog.show()
    }

    /**
     * The toast goes through ParentActivity.showToastById; with any other context, such as an
     * application context, the error is dropped without notice.
     */
    private fun showErrorMessage(context: Context, errorRid: Int) {
        if (context is ParentActivity) {
            context.showToastById(errorRid)
        }
    }

}
