/*
 * Shows an order screen for the active plan: its pay cycles fill a flexbox-laid list, and the user
 * picks one, may check a promo code, and sees a price summary. renderPlan fills the cycle adapter
 * and summary, a cycle tap moves the adapter's selectedIndex and redraws the summary, and an
 * accepted promo is stored and redrawn the same way. The purchase button stores the chosen cycle
 * and asks OrderCreateViewModel for an order, whose id opens PurchaseDialog, and a completed
 * purchase closes the screen. Each request shows loading first, and its observer dismisses it on
 * every emitted state.
 */
package com.ralvovio.demo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.R
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.bean.Promo
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.OrderCreateViewModel
import com.ralvovio.presentation.vm.pay.PlanViewModel
import com.ralvovio.presentation.vm.pay.PromoViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel

class OrderActivity : DataActivity<Plan, PlanViewModel>() {

    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var orderCreateViewModel: OrderCreateViewModel
    private lateinit var promoViewModel: PromoViewModel
    private lateinit var dialog: PurchaseDialog

    /**
     * Holds the last promo the check accepted and is never cleared, so a later failed check keeps
     * the earlier discount.
     */
    private var promo: Promo? = null
    /**
     * Set only when purchase is pressed, so the dialog shows the cycle that was ordered even if
     * the selection changes later.
     */
    private var payCycle: PayCycle? = null
    private var cycleAdapter: CycleAdapter? = null
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The adapter is attached before super.initViews, so that if renderPlan runs there, its
        // safe calls on cycleAdapter have a list to fill rather than being skipped.
        cycleAdapter = CycleAdapter(this@OrderActivity)
        findViewById<RecyclerView>(R.id.cycleGroup).adapter = cycleAdapter
        findViewById<RecyclerView>(R.id.cycleGroup).layoutManager = FlexboxLayoutManager(this@OrderActivity)

        super.initViews(savedInstanceState)

        dialog = PurchaseDialog(this@OrderActivity)
        findViewById<Button>(R.id.btnPurchase).setOnClickListener { payCycle = cycleAdapter?.selectedCycle; createOrder() }
        findViewById<ImageView>(R.id.btnPromo).setOnClickListener { checkPromo() }

        dialog.setCanClose(true)
        dialog.setPurchaseListener(object : PurchaseDialog.PurchaseListener {
            override fun onPurchased() {
                dialog.dismiss()
                finish()
            }
        })

        orderCreateViewModel = ViewModelProviders.of(this).get(OrderCreateViewModel::class.java)
        // A success with a null id closes loading but shows neither the dialog nor a toast.
        orderCreateViewModel.observerData(this) {
            dismissLoading()
            if (it is Resource.Success) {
                orderId = it.data
                if (orderId != null) showPurchaseDialog()
            } else if (it is Resource.Failure) it.throwable.message.orEmpty().shortToast()
        }

        promoViewModel = ViewModelProviders.of(this).get(PromoViewModel::class.java)
        promoViewModel.observerData(this) {
            dismissLoading()
            if (it is Resource.Success) {
                // A success with null data leaves any earlier promo and the summary unchanged.
                it.data?.let { promo = it; renderSummary() }

            } else if (it is Resource.Failure) it.throwable.message.orEmpty().shortToast()
        }

        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
    }

    override fun renderPlan() {
        findViewById<TextView>(R.id.textName).text = activePlan?.name
        findViewById<TextView>(R.id.textContent).text = TrafficFormatter.toHtml(activePlan?.content.orEmpty())
        cycleAdapter?.clearItems()
        cycleAdapter?.appendItems(activePlan?.getPayCycles(), false)
        renderSummary()
    }

    @SuppressLint("SetTextI18n")
    private fun renderSummary() {
        val cycle = cycleAdapter?.selectedCycle
        // With no cycle selected the name reads with a literal null after the ampersand.
        findViewById<TextView>(R.id.textOrderName).text = "${activePlan?.name}&${cycle?.name}"
        findViewById<RelativeLayout>(R.id.layoutDiscount).visibility = if (promo == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.textOrderPrice).text = "￥${cycleAdapter?.selectedCycle?.price}"
        // The total first copies the plain price, and is overwritten below only when a promo is
        // present.
        findViewById<TextView>(R.id.textAmount).text = findViewById<TextView>(R.id.textOrderPrice).text
        promo?.let {
            // type 1: fixed amount off, type 2: percentage of the cycle price off
            val discount = when (it.type) {
                1 -> it.value
                2 -> it.value * (cycle?.priceValue ?: 0) / 100
                else -> 0
            }
            findViewById<TextView>(R.id.textDiscount).text = "-" + TrafficFormatter.convert(discount)
            findViewById<TextView>(R.id.textAmount).text = TrafficFormatter.convert((cycle?.priceValue ?: 0) - discount)
        }
    }

    private fun createOrder() {
        hideSoftInput()
        showLoading()
        // Missing cycle, plan or promo are passed as nulls; an order without a promo sends a null
        // code.
        orderCreateViewModel.create(payCycle?.value, activePlan?.id, promo?.code)
    }

    private fun checkPromo() {
        hideSoftInput()
        showLoading()
        // The code is checked as typed against the current plan id.
        promoViewModel.check(findViewById<EditText>(R.id.inputPromo).text.toString(), activePlan?.id)
    }

    private fun showPurchaseDialog() {
        dialog.setOrderNo(orderId)
        dialog.showPlanPrice(activePlan, payCycle)
        dialog.show()
    }

    inner class CycleAdapter(context: Context) : AdapterPlus<PayCycle>(context) {

        /**
         * Starts at 0 so the first cycle is preselected; it is kept when items are replaced, and
         * if it falls past the new list selectedCycle becomes null.
         */
        var selectedIndex = 0

        override fun createViewHolder(
            parent: ViewGroup?,
            viewType: Int,
            inflater: LayoutInflater?
        ): PlusViewHolder<PayCycle> =
            CycleViewHolder(inflateItemView(R.layout.item_order_cycle, parent))

        inner class CycleViewHolder(itemView: View) : PlusViewHolder<PayCycle>(itemView) {
            init {
                itemView.findViewById<View>(R.id.layout).setOnClickListener {
                    // Redrawing every row unchecks the old choice, and the summary follows the new
                    // one.
                    selectedIndex = position
                    notifyDataSetChanged()
                    renderSummary()
                }
            }

            override fun bind(position: Int, data: PayCycle?) {
                itemView.findViewById<TextView>(R.id.textName).text = data?.name
                // The checkbox mirrors selectedIndex, so its look is recomputed on every bind
                // rather than kept from a tap.
                itemView.findViewById<CheckBox>(R.id.radio).isChecked = position == selectedIndex
            }
        }

        /**
         * The item at selectedIndex, or null when no item stands there (none loaded).
         */
        val selectedCycle: PayCycle?
            get() = getItems().getOrNull(selectedIndex)
    }
}
