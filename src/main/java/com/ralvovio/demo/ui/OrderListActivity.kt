/*
 * Shows the user's orders in a refreshable list and lets pending orders be paid or cancelled.
 * ParentActivity posts initView from onCreate, and initView sets up the recycler and adapter, then
 * wires the view models. Each list result replaces the adapter's items or switches the recycler to
 * its empty or error state. Row buttons call back into the activity: cancel goes through
 * cancelOrder to the cancel view model, whose success reloads the list, and purchase opens a
 * PurchaseDialog whose callback also reloads. Every reload ends in listViewModel.list(), so
 * initView must assign listViewModel before any refresh, retry or button can fire.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.ColorIds
import com.ralvovio.demo.DimenIds
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.PathProvider
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.SpaceItemDecoration
import com.ralvovio.demo.StringRes
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.bean.PayCycle
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.order.OrderListViewModel
import com.ralvovio.presentation.vm.pay.OrderCancelViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel

/**
 * OrderListActivity - 订单列表页面
 * 功能: 展示用户订单列表
 *        支持订单列表刷新
 *        待支付订单支持立即支付或取消
 *        通过 PurchaseDialog 提交支付
 */
class OrderListActivity : ParentActivity() {
    /**
     * Assigned in initView before either observer is registered, so the safe calls in the
     * observers find it set.
     */
    private var orderAdapter : OrderAdapter? = null
    /**
     * These lateinit view models are assigned only in initView; touching them before the posted
     * initView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var orderCancelViewModel: OrderCancelViewModel
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var listViewModel: OrderListViewModel


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // 设置Recycler
        val recycler = findViewById<PlusDefaultRecyclerView>(ResourceIds.recycler)
        recycler.setLayoutManager(LinearLayoutManager(self()))
        // Paging is off because each Success result replaces the whole list rather than adding a
        // page.
        recycler.setLoadMoreEnabled(false)
        // Pull-to-refresh uses LoadType.Refresh, while loadOrders uses LoadType.Get; both then
        // request the same list.
        recycler.setOnRefreshListener {
            recycler.setLoadingType(LoadType.Refresh)
            listViewModel.list()
        }
        // Retry from the error state goes through loadOrders, the same path as the first load.
        recycler.setOnErrorListener {
            loadOrders()
        }

        recycler.recycler.addItemDecoration(SpaceItemDecoration(0,
            SpaceItemDecoration.Orientation.Vertical,
            self().resources.getDimensionPixelOffset(DimenIds.sizeMarginSmall),
            self().resources.getDimensionPixelOffset(DimenIds.sizeMarginSmall)))

        orderAdapter = OrderAdapter(self())
        recycler.adapter = orderAdapter

        // ViewModelProviders.of(this) scopes each view model to this activity, so it outlives
        // configuration changes of the screen.
        listViewModel = ViewModelProviders.of(this).get(OrderListViewModel::class.java)
        listViewModel.run {
            observerData(this@OrderListActivity) { resource ->
                when (resource) {
                    is Resource.Success -> {
                        // Clearing first makes each Success replace the list instead of growing it
                        // across refreshes.
                        orderAdapter?.clearItems()
                        // Only a non-null empty list counts as empty here; null data compares
                        // unequal to true and takes the else branch, appending nothing and showing
                        // the content view.
                        if (resource.data?.isEmpty() == true) {
                            recycler.showEmpty()
                        } else {
                            orderAdapter?.appendItems(resource.data, false)
                            recycler.showContent()
                        }
                    }
                    is Resource.Failure -> {
                        // Failure switches to the error view, whose retry listener calls
                        // loadOrders.
                        recycler.showError()
                    }
                    else -> {}
                }
            }
        }

        orderCancelViewModel = ViewModelProviders.of(this).get(OrderCancelViewModel::class.java)
        orderCancelViewModel.run {
            // Loading is dismissed first so the indicator shown by cancelOrder goes away on any
            // result; Success reloads the list to show the new status, Failure toasts the error
            // message, or an empty string if it has none.
            observerData(this@OrderListActivity, Observer<Resource<Boolean>> { resource ->
                dismissLoading()
                if (resource is Resource.Success<*>) {
                    loadOrders()
                } else if (resource is Resource.Failure<*>) {
                    showToast(resource.throwable.message.orEmpty())
                }
            })
        }

        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        loadOrders()
    }

    /**
     * Shows the loading indicator before the request; the cancel observer registered in initView
     * hides it when a result arrives.
     */
    private fun cancelOrder(orderNo: String) {
        showLoading()
        orderCancelViewModel.done(orderNo)
    }

    /**
     * The layout is set after super.onCreate, which only posts initView, so the layout is already
     * in place when initView looks up the recycler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_orders)
    }

    /**
     * Looks the recycler up by id on each call rather than keeping a reference.
     */
    private fun loadOrders() {
        findViewById<PlusDefaultRecyclerView>(ResourceIds.recycler).setLoadingType(LoadType.Get)
        listViewModel.list()
    }

    /**
     * Declared inner so its holders can call the activity's cancelOrder and loadOrders.
     */
    inner class OrderAdapter(context: Context) : AdapterPlus<Order>(context) {
        /**
         * Holds the most recently opened dialog; each purchase click replaces it with a new one.
         */
        private var purchaseDialog: PurchaseDialog? = null

        override fun createViewHolder(parent: ViewGroup?, viewType: Int, inflater: LayoutInflater?): PlusViewHolder<Order> {
            return OrderViewHolder(inflateItemView(LayoutRes.item_order, parent))
        }

        inner class OrderViewHolder(view: View) : PlusViewHolder<Order>(view) {
            init {
                // Listeners are attached once per holder and read the holder's data only when
                // clicked, so a recycled holder acts on the order it currently shows.
                view.findViewById<TextView>(ResourceIds.btnPurchase).setOnClickListener { onPurchaseClick(this@OrderViewHolder) }
                view.findViewById<TextView>(ResourceIds.btnCancel).setOnClickListener { onCancelClick(this@OrderViewHolder) }
            }

            private fun onCancelClick(holder: OrderViewHolder) {
                cancelOrder(data.no)
            }

            private fun onPurchaseClick(holder: OrderViewHolder) {
                // A fresh dialog is built for every click with the order's plan, matched pay cycle
                // and order number; its purchase callback reloads the list so the paid order's
                // status updates.
                purchaseDialog = PurchaseDialog(holder.context)
                purchaseDialog?.showPlanPrice(data.plan, findPayCycle(data))
                purchaseDialog?.setOrderNo(data.no)
                purchaseDialog?.show()
                purchaseDialog?.setPurchaseListener(object : PurchaseDialog.PurchaseListener {
                    override fun onPurchased() {
                        loadOrders()
                    }
                })
            }

            /**
             * Maps order status to text by name: 0 paying, 1 and 3 success, 2 cancel, 4 failure,
             * and any other value an empty string.
             */
            private fun getStatusText(): String {
                return when (data.status) {
                    0 -> PathProvider.getInstance().getString(StringRes.order_status_paying)
                    1 -> PathProvider.getInstance().getString(StringRes.order_status_success)
                    2 -> PathProvider.getInstance().getString(StringRes.order_status_cancel)
                    3 -> PathProvider.getInstance().getString(StringRes.order_status_success)
                    4 -> PathProvider.getInstance().getString(StringRes.order_status_failure)
                    else -> ""
                }
            }

            /**
             * Colours follow the same status codes; 1 and 3 share the primary colour, 2 and 4 the
             * light grey, and unknown codes fall back to orange like 0.
             */
            private fun getStatusColor(): Int {
                return context.resources.getColor(when (data.status) {
                    0 -> ColorIds.colorOrange
                    1 -> ColorIds.colorButtonPrimary
                    2 -> ColorIds.colorTextGreyLight
                    3 -> ColorIds.colorButtonPrimary
                    4 -> ColorIds.colorTextGreyLight
                    else -> ColorIds.colorOrange
                })
            }

            /**
             * Returns the first pay cycle of the order's plan whose value equals order.cycle,
             * using a non-local return from the inline forEach; for example, with cycle values 1,
             * 3 and 12 and order.cycle 3 it returns the second entry. A null order, plan or cycle
             * list, or no match, gives null.
             */
            private fun findPayCycle(order: Order?): PayCycle? {
                order?.plan?.getPayCycles()?.forEach { payCycle ->
                    if (payCycle.value == order.cycle) {
                        return payCycle
                    }
                }
                return null
            }

            override fun bind(position: Int, data: Order?) {
                itemView.findViewById<TextView>(ResourceIds.textName).text = data?.plan?.name
                itemView.findViewById<TextView>(ResourceIds.textNo).text = data?.no

                val payCycle = findPayCycle(data)
                itemView.findViewById<TextView>(ResourceIds.textType).text = payCycle?.name
                // A null amount is formatted as 0, and a null create time below as 0L.
                itemView.findViewById<TextView>(ResourceIds.textPrice).text = TrafficFormatter.formatAmount(data?.totalAmount ?: 0)
                itemView.findViewById<TextView>(ResourceIds.textStatus).text = getStatusText()
                itemView.findViewById<TextView>(ResourceIds.textStatus).setTextColor(getStatusColor())

                itemView.findViewById<TextView>(ResourceIds.textDate).text = TrafficFormatter.formatTime(data?.createTime ?: 0L)

                // Both buttons show only for status 0; other statuses set GONE so a recycled row
                // never keeps buttons from a pending order.
                itemView.findViewById<TextView>(ResourceIds.btnPurchase).visibility = if (data?.status == 0) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(ResourceIds.btnCancel).visibility = if (data?.status == 0) View.VISIBLE else View.GONE
            }
        }
    }
}
