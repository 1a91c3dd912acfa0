/*
 * Shows the store's plans in a list and opens an order screen when a plan's purchase button is
 * tapped. The fragment registers with RxBus in onCreate and unregisters in onDestroy, so a
 * "sign_in_status_changed" event with a signed-in user reloads the plans while the fragment
 * exists. onViewCreated builds the recycler, adapter and spacing, obtains PlanListViewModel,
 * routes its results to handleListResult and starts the first fetch. Each load path sets a
 * LoadType on the recycler before calling list(), and handleListResult switches the recycler
 * between its empty, content and error views.
 */
package com.ralvovio.demo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.R
import com.ralvovio.demo.ActivityLauncher
import com.ralvovio.demo.SpaceItemDecoration
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.ScreenConfigs
import com.ralvovio.demo.SignStatus
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.PlanListViewModel

import kotlinx.android.synthetic.main.fragment_main_store_v2b.*

class MainStorePageFragment : ParentFragment() {
    // Created in onViewCreated; handleListResult replaces its items on each successful load.
    lateinit var adapter: ItemAdapter
    // Assigned in onViewCreated and used by the sign-in handler and every load helper.
    lateinit var planListViewModel: PlanListViewModel

    companion object {
        /**
         * Gives the fragment an empty arguments bundle; nothing here reads from it.
         */
        fun newInstance(): MainStorePageFragment {
            return MainStorePageFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_store_v2b, container, false)
    }

    // Runs on the main thread for events posted under this tag; any status other than User is
    // ignored, so signing out leaves the current list on screen.
    @Subscribe(tags = [Tag("sign_in_status_changed")], thread = EventThread.MAIN_THREAD)
    fun onSignStatusChanged(status: SignStatus) {
        if (status == SignStatus.User) {
            planListViewModel.list()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler.setLayoutManager(LinearLayoutManagerWrapper(context))
        // Plans arrive in a single load, so paging is off and only pull-to-refresh, error retry
        // and sign-in trigger reloads.
        recycler.setLoadMoreEnabled(false)
        adapter = ItemAdapter(context!!)
        recycler.adapter = adapter

        recycler.setOnRefreshListener {
            refreshPlans()
        }
        recycler.setOnErrorListener {
            retryLoad()
        }

        // The spacing decoration is added only when a context is attached.
        val res = context?.resources
        if (res != null) {
            val margin = res.getDimensionPixelOffset(R.dimen.sizeMargin)
            recycler.recycler.addItemDecoration(
                SpaceItemDecoration(
                    margin,
                    // Second offset gets the status bar margin unless the two screen values are equal
                    if (ScreenConfigs.BOTTOM_PADDING == ScreenConfigs.TAB_HEIGHT)
                        margin
                    else
                        margin + context!!.resources.getDimensionPixelOffset(R.dimen.sizeMarginStatusBar),
                    margin
                )
            )
        }

        planListViewModel = ViewModelProviders.of(this).get(PlanListViewModel::class.java)
        // handleListResult receives the results of this first fetch and of every later list() call
        // from refresh, retry or sign-in.
        planListViewModel.observerData(this, ::handleListResult)
        fetchPlans()
    }

    // Retrying after an error uses the same LoadType as the first fetch, while pull-to-refresh
    // uses Refresh.
    private fun retryLoad() {
        recycler.setLoadingType(LoadType.Get)
        planListViewModel.list()
    }

    private fun refreshPlans() {
        recycler.setLoadingType(LoadType.Refresh)
        planListViewModel.list()
    }

    private fun fetchPlans() {
        recycler.setLoadingType(LoadType.Get)
        planListViewModel.list()
    }

    // Success with a null or empty list shows the empty view; otherwise the adapter's items are
    // cleared and replaced by the new plans. Failure shows the error view, and any other Resource
    // state changes nothing.
    private fun handleListResult(result: Resource<*>) {
        if (result is Resource.Success) {
            val plans = result.data as List<Plan>?
            if (plans.isNullOrEmpty()) {
                recycler.showEmpty()
                return
            }
            recycler.showContent()
            adapter.clearItems()
            adapter.appendItems(plans, false)
        } else if (result is Resource.Failure) {
            recycler.showError()
        }
    }

    class ItemAdapter(context: Context) : AdapterPlus<Plan>(context) {
        override fun createViewHolder(parent: ViewGroup?, viewType: Int, inflater: LayoutInflater?): PlusViewHolder<Plan> {
            // Every row uses the item_store_plan layout, whatever the viewType.
            return PlanViewHolder(inflateItemView(R.layout.item_store_plan, parent))
        }

        class PlanViewHolder(view: View) : PlusViewHolder<Plan>(view) {

            @SuppressLint("SetTextI18n")
            override fun bind(position: Int, item: Plan?) {
                itemView.findViewById<TextView>(R.id.textName).text = item?.name
                // The price line shows the plan's pay cycle, e.g. price 30 and name "month" gives
                // "￥30 / month"; a plan without one leaves it empty.
                itemView.findViewById<TextView>(R.id.textPrice).text = item?.getPayCycle()?.let {
                    "￥${it.price} / ${it.name}"
                }
                itemView.findViewById<TextView>(R.id.textContent).text = TrafficFormatter.format(item?.content)
                // Lets clickable spans in the formatted content react to taps.
                itemView.findViewById<TextView>(R.id.textContent).movementMethod = LinkMovementMethod.getInstance()
            }

            init {
                itemView.findViewById<Button>(R.id.btnPurchase).setOnClickListener {
                    // Tapping purchase opens OrderActivity, passing the holder's data and its id
                    // under the keys "data" and "id".
                    ActivityLauncher.launch(context, OrderActivity::class.java,
                        "data" to data, "id" to data.id)
                }
            }
        }
    }
}
