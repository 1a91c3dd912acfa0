/*
 * Shows a bottom sheet for paying one order and drives the whole payment flow through six view
 * models in a store of the dialog's own. The caller passes the order number with setOrderNo, which
 * loads and shows the order detail, while the pay types are fetched as soon as the dialog is
 * built. Tapping a pay type sends a pay request. That request either finishes at once or opens a
 * web page, and the confirm button then asks for the pay status. A successful payment closes the
 * dialog, refreshes user info, posts an RxBus event and tells the listener. The fields orderNo,
 * selectedPayType, paySucceeded and canClose are shared between the click handlers, the observers
 * and the dismiss listener, so setOrderNo must come before any pay type tap.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.ralvovio.common.widget.dialog.BottomSheetDialog
import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.Navigator
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.StringRes
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.OrderCancelViewModel
import com.ralvovio.presentation.vm.pay.OrderDetailViewModel
import com.ralvovio.presentation.vm.pay.PayQueryViewModel
import com.ralvovio.presentation.vm.pay.PayRequestViewModel
import com.ralvovio.presentation.vm.pay.PayTypeViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel

class PurchaseDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Written by the pay type row click just before requestPayment reads it into the request.
     */
    private var selectedPayType: PayType? = null
    /**
     * Null until setOrderNo runs; the detail, request, query and cancel calls all send this value.
     */
    private var orderNo: String? = null
    private var purchaseListener: PurchaseListener? = null
    /**
     * Set from the pay query result, reset to false by every pay request result, and read by the
     * dismiss listener.
     */
    private var paySucceeded = false

    /**
     * The constructor only accepts a ParentActivity. The init block also casts it to
     * LifecycleOwner, so any other Context throws ClassCastException here.
     */
    private val context = context as ParentActivity
    /**
     * Each dialog gets a fresh ViewModelStore that is never cleared here, so destroyViewModels
     * calls destroy on each view model instead.
     */
    private val viewModels = ViewModelProvider(ViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(this.context.application))
    /**
     * Defaults to false, so a dismissal destroys the view models until the caller sets this to
     * true.
     */
    private var canClose = false
    private var payTypeAdapter: PayTypeAdapter? = null

    /**
     * All six view model fields are assigned in the init block, which Kotlin accepts in place of
     * initializers.
     */
    private var payTypeViewModel: PayTypeViewModel
    private var payQueryViewModel: PayQueryViewModel
    private var payRequestViewModel: PayRequestViewModel
    private var orderDetailViewModel: OrderDetailViewModel
    private var orderCancelViewModel: OrderCancelViewModel
    private var userInfoViewModel: UserInfoViewModel

    /**
     * Declared inner so its rows can write selectedPayType and call requestPayment on this dialog.
     */
    inner class PayTypeAdapter(context: Context) : AdapterPlus<PayType>(context) {
        override fun createViewHolder(

            parent: ViewGroup?,
            viewType: Int,
            inflater: LayoutInflater?
        ): PlusViewHolder<PayType> = PayTypeViewHolder(inflateItemView(LayoutRes.item_pay, parent))

        inner class PayTypeViewHolder(itemView: View) : PlusViewHolder<PayType>(itemView) {

            init {
                itemView.setOnClickListener {

                    // Store the tapped pay type first, because requestPayment reads it from the
                    // field.
                    selectedPayType = getData()
                    requestPayment()
                }
            }

            override fun bind(position: Int, item: PayType?) {

                // A null item sets null text, which the TextView shows as empty.
                itemView.findViewById<TextView>(ResourceIds.btn).text = item?.name
            }
        }
    }

    /**
     * The loading shown here is hidden by the cancel observer, which toasts only on failure.
     */
    private fun cancelOrder() {
        context.showLoading()
        orderCancelViewModel.done(orderNo)
    }

    /**
     * dismiss() runs the dismiss listener before user info is refreshed, the bus event is posted
     * and the listener is told.
     */
    private fun onPaymentSucceeded() {
        dismiss()
        refreshUserInfo()
        RxBus.get().post("user_plan_purchased", "aa")
        purchaseListener?.onPurchased()
    }

    private fun refreshUserInfo() = userInfoViewModel.info(true)

    /**
     * The result arrives in the pay request observer, which hides the loading shown here.
     */
    private fun requestPayment() {

        context.showLoading()
        val editor = PayRequestEditor().apply {
            orderNo = this@PurchaseDialog.orderNo
            payType = selectedPayType
        }
        payRequestViewModel.get(editor)
    }

    /**
     * The detail observer hides this progress bar again on every result.
     */
    private fun loadOrderDetail() {
        findViewById<ProgressBar>(ResourceIds.progressbar).visibility = View.VISIBLE
        orderDetailViewModel.detail(orderNo)
    }

    /**
     * The pay query observer hides the loading and decides success.
     */
    private fun queryPayStatus() {
        context.showLoading()
        payQueryViewModel.get(orderNo)
    }

    private fun updatePayTypes(payTypes: List<PayType>) {

        // Clearing first makes the prepend replace the list rather than add to it.
        payTypeAdapter?.clearItems()
        payTypeAdapter?.prependItems(payTypes)
    }

    /**
     * canClose is set from outside, and the dismiss listener reads it.
     */
    fun getCanClose(): Boolean {
        return canClose
    }

    fun destroyViewModels() {
        payTypeViewModel.destroy()
        payQueryViewModel.destroy()
        payRequestViewModel.destroy()
        orderDetailViewModel.destroy()
        orderCancelViewModel.destroy()
        userInfoViewModel.destroy()
    }

    fun setCanClose(canClose: Boolean) {
        this.canClose = canClose
    }

    /**
     * Kotlin string templates print a null plan or cycle as the text null; an order detail result
     * later rewrites these same views.
     */
    fun showPlanPrice(plan: Plan?, payCycle: PayCycle?) {

        findViewById<TextView>(ResourceIds.textName).text = "${plan?.name} x ${payCycle?.name}"
        findViewById<TextView>(ResourceIds.textPrice).text = "￥${payCycle?.price}"
    }

    /**
     * Also starts the detail load, so call this before the user can tap a pay type.
     */
    fun setOrderNo(orderNo: String?) {
        this.orderNo = orderNo
        loadOrderDetail()
    }

    fun setPurchaseListener(purchaseListener: PurchaseListener?) {
        this.purchaseListener = purchaseListener
    }

    interface PurchaseListener {

        fun onPurchased()
    }

    init {

        // The content view has to be set first because every findViewById below looks in it.
        setContentView(LayoutRes.dialog_order_purchase)

        // With back and outside taps blocked, the dialog only closes through the close button or a
        // dismiss() in code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // An unpaid order is cancelled when the dialog may close it; the dialog can then be shown
        // again for the next order, so its view models stay. Otherwise they are let go.
        setOnDismissListener {

            if (!paySucceeded && canClose) {

                cancelOrder()
            } else destroyViewModels()
        }

        payTypeAdapter = PayTypeAdapter(context)

        findViewById<RecyclerView>(ResourceIds.recycler).adapter = payTypeAdapter
        findViewById<RecyclerView>(ResourceIds.recycler).layoutManager =
            LinearLayoutManagerWrapper(context)

        findViewById<ImageView>(ResourceIds.btnClose).setOnClickListener {
            dismiss()
        }

        // Confirm does not pay; it only queries the pay status of the current order.
        findViewById<Button>(ResourceIds.btnConfirm).setOnClickListener {
            queryPayStatus()
        }

        // ViewModels are the dialog's own, apart from the host's, and their observers use the
        // activity as owner, not the dialog.
        payTypeViewModel = viewModels.get(PayTypeViewModel::class.java)
        // Every observer uses the activity as its lifecycle owner, so updates stop with the
        // activity's lifecycle rather than with the dialog.
        val owner = context as LifecycleOwner
        payTypeViewModel.observerData(owner) {

            when (it) {

                is Resource.Success -> updatePayTypes(it.data.orEmpty())
                else -> {}
            }
        }
        // Pay types are requested at construction, before any order number is known.
        payTypeViewModel.get()

        payQueryViewModel = viewModels.get(PayQueryViewModel::class.java)
        payQueryViewModel.observerData(owner) {

            // Hide the loading before handling the result, since the query call showed it.
            val activity = context as ParentActivity
            activity.dismissLoading()
            when (it) {

                is Resource.Success -> {

                    // Only a Success whose data is exactly true counts; false or null shows the
                    // error toast.
                    paySucceeded = it.data == true
                    (if (paySucceeded) StringRes.pay_status_success else StringRes.pay_status_error).apply {

                        activity.showToastById(this)
                    }

                    if (paySucceeded) onPaymentSucceeded()
                }

                is Resource.Failure -> activity.showToast(it.throwable.message ?: "")
                else -> {}
            }
        }

        payRequestViewModel = viewModels.get(PayRequestViewModel::class.java)
        payRequestViewModel.observerData(owner) {

            val activity = context as ParentActivity
            activity.dismissLoading()
            // Every request result clears the success flag before it is checked.
            paySucceeded = false
            when (it) {

                is Resource.Success -> {

                    // A Success with null data does nothing beyond hiding the loading.
                    it.data?.apply {

                        if (this.finished) {

                            activity.showToastById(StringRes.pay_status_success)
                            onPaymentSucceeded()
                        } else {

                            // An unfinished payment opens the URL, or an empty string when it is
                            // null, and the dialog stays open for the confirm check.
                            Navigator.openWeb(context, context.getString(StringRes.order_purchase), this.url ?: "")
                        }
                    }
                }

                is Resource.Failure -> activity.showToast(it.throwable.message ?: "")
                else -> {}
            }
        }

        orderDetailViewModel =
            viewModels.get(OrderDetailViewModel::class.java)
        orderDetailViewModel.observerData(owner) {

            // Hidden for every result type, matching the show in loadOrderDetail.
            findViewById<ProgressBar>(ResourceIds.progressbar).visibility = View.GONE
            when (it) {

                is Resource.Success -> {

                    val order = it.data

                    order?.apply {

                        val plan = this.plan

                        // isReset chooses between the plan's reset pay cycle and its normal one.
                        val payCycle =
                            if (this.isReset) plan?.getResetPayCycle() else plan?.getPayCycle()

                        findViewById<TextView>(ResourceIds.textName).text =
                            "${plan?.name} x ${payCycle?.name}"
                        findViewById<TextView>(ResourceIds.textPrice).text = "￥${payCycle?.price}"

                        // The discount label shows only for an amount above 0, and the value view
                        // copies that visibility; for example, 0 hides both.
                        findViewById<TextView>(ResourceIds.text3).visibility =
                            if (this.discountAmount > 0) View.VISIBLE else View.GONE
                        findViewById<TextView>(ResourceIds.textPromo).visibility =
                            findViewById<TextView>(ResourceIds.text3).visibility

                        // The text is set even when the row is hidden.
                        findViewById<TextView>(ResourceIds.textPromo).text =
                            "-" + TrafficFormatter.format(this.discountAmount)

                        findViewById<TextView>(ResourceIds.text4).visibility =
                            if (this.balanceAmount > 0) View.VISIBLE else View.GONE
                        findViewById<TextView>(ResourceIds.textBalance).visibility =
                            findViewById<TextView>(ResourceIds.text4).visibility
                        findViewById<TextView>(ResourceIds.textBalance).text =
                            "-" + TrafficFormatter.format(this.balanceAmount)

                        findViewById<TextView>(ResourceIds.textAmount).text =
                            TrafficFormatter.format(this.totalAmount)
                    }
                }

                is Resource.Failure -> {
                    // No loading dialog to hide here, because the detail load uses the progress
                    // bar instead.
                    val activity = context as ParentActivity
                    activity.showToast(it.throwable.message ?: "")
                }
                else -> {}
            }
        }

        orderCancelViewModel =
            viewModels.get(OrderCancelViewModel::class.java)
        // A Success only hides the loading; nothing else reacts to a cancelled order.
        orderCancelViewModel.observerData(owner) {

            val activity = context as ParentActivity
            activity.dismissLoading()
            when (it) {

                is Resource.Failure -> {
                    activity.showToast(it.throwable.message ?: "")
                }
                else -> {}
            }
        }

        // No observer is attached here; refreshUserInfo only triggers a fetch.
        userInfoViewModel = viewModels
            .get(UserInfoViewModel::class.java)
    }
}
