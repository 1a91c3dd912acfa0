/*
 * Shows the user's tickets in a pull-to-refresh list and lets each row open its ticket or close
 * it. initView sets up the recycler's refresh and error callbacks and creates the adapter. It then
 * attaches observers to the list and close view models before the first load. Every load goes
 * through loadTickets, which sets the recycler's loading type and asks TicketListViewModel for the
 * list. The result replaces the adapter contents and selects the empty, content or error state. A
 * successful close and each onRestart trigger another full load, so the list is fetched again
 * rather than edited in place.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.ActivityLauncher
import com.ralvovio.demo.R
import com.ralvovio.demo.SpaceItemDecoration
import com.ralvovio.demo.TicketStatusFormatter
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.TicketCloseViewModel
import com.ralvovio.presentation.vm.user.TicketListViewModel

class TicketListActivity : ParentActivity() {

    /**
     * Set in initView before either observer is attached, so onTicketsResult finds it when results
     * arrive.
     */
    private var adapter: TicketAdapter ?= null
    private lateinit var ticketListModel: TicketListViewModel
    private lateinit var ticketCloseModel: TicketCloseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_list)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_ticket, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The item id is not checked, so every selected menu item opens the ticket creation screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        ActivityLauncher.launch(this, TicketCreateActivity::class.java)
        return super.onOptionsItemSelected(item)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val activity = this
        findViewById<PlusDefaultRecyclerView>(R.id.recycler)
            .apply {
                setLayoutManager(LinearLayoutManager(self()))

                val margin = self().resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall2)
                val space = SpaceItemDecoration(margin, margin, margin)

                recycler.addItemDecoration(space)
                // With paging off, the whole list comes from one list() call, and only refresh,
                // error retry, close and restart trigger reloads.
                setLoadMoreEnabled(false)
                // Pull-to-refresh reloads with LoadType.Refresh, while the error-view retry below
                // reloads with LoadType.Get.
                setOnRefreshListener {
                    refreshTickets(activity)
                }
                setOnErrorListener {
                    retryLoadTickets(activity)
                }

                // The adapter is stored in the field before the observers below are registered,
                // because onTicketsResult reaches it through that field.
                val ticketAdapter = TicketAdapter(self())
                this@TicketListActivity.adapter = ticketAdapter
                setAdapter(ticketAdapter)
            }

        ticketListModel = ViewModelProviders.of(this).get(TicketListViewModel::class.java)
            .also {
                it.observerData(this) { resource ->
                    onTicketsResult(activity, resource)
                }
            }

        ticketCloseModel = ViewModelProviders.of(this).get(TicketCloseViewModel::class.java)
            .also {
                it.view = this
                it.observerData(this) { resource ->
                    onCloseResult(activity, resource)
                }
            }

        // This call must come after both view models are assigned, since loadTickets reads the
        // lateinit ticketListModel and would throw if it ran earlier.
        loadTickets(false)
    }

    private fun onCloseResult(activity: TicketListActivity, resource: Resource<*>) {
        // After a ticket closes, the list is fetched again so that ticket's status and close
        // button reflect the change.
        if (resource is Resource.Success) {
            activity.loadTickets(false)
        }
    }

    private fun refreshTickets(activity: TicketListActivity) {
        activity.loadTickets(true)
    }

    /**
     * The loading type is set before list() is called, so it is already in place when the observer
     * delivers the result.
     */
    private fun loadTickets(refresh: Boolean) {
        findViewById<PlusDefaultRecyclerView>(R.id.recycler)
            .setLoadingType(if (refresh) LoadType.Refresh else LoadType.Get)
        ticketListModel.list()
    }

    private fun onTicketsResult(activity: TicketListActivity, resource: Resource<List<Ticket>?>) {
        if (resource is Resource.Success) {
            // Clearing first makes each successful result replace the list instead of appending to
            // it.
            activity.adapter?.clearItems()
            activity.adapter?.appendItems(resource.data, false)

            // Null data gives null == true, which is false, so a null list takes the showContent
            // branch; only a non-null empty list shows the empty state.
            if (resource.data?.isEmpty() == true) {
                activity.findViewById<PlusDefaultRecyclerView>(R.id.recycler)
                    .showEmpty()
            } else {
                activity.findViewById<PlusDefaultRecyclerView>(R.id.recycler).showContent()
            }
        } else if (resource is Resource.Failure) {
            activity.findViewById<PlusDefaultRecyclerView>(R.id.recycler).showError()
        }
    }

    private fun retryLoadTickets(activity: TicketListActivity) {
        activity.loadTickets(false)
    }

    /**
     * Reloads whenever the stopped activity comes back, for example after returning from the
     * create or detail screen, so new or changed tickets appear.
     */
    override fun onRestart() {
        super.onRestart()
        loadTickets(true)
    }

    inner class TicketAdapter(context: Context): AdapterPlus<Ticket>(context) {

        override fun createViewHolder(parent: ViewGroup?, type: Int, inflater: LayoutInflater?)
                : PlusViewHolder<Ticket> {
            return TicketViewHolder(inflateItemView(R.layout.item_ticket, parent))
        }

        /**
         * Listeners are attached once per holder and read data only at click time, so they act on
         * whichever ticket is bound when tapped.
         */
        inner class TicketViewHolder(root: View): PlusViewHolder<Ticket>(root) {
            init {
                val viewHolder = this

                root.findViewById<Button>(R.id.btnView)
                    .setOnClickListener { v ->
                        onViewClicked(viewHolder, v)
                    }

                root.findViewById<Button>(R.id.btnClose)
                    .setOnClickListener { v ->
                        onCloseClicked(this@TicketListActivity, viewHolder, v)
                    }
            }

            private fun onCloseClicked(activity: TicketListActivity,
                                       viewHolder: TicketViewHolder,
                                       v: View) {
                // Only the id is sent; the list is refreshed later by onCloseResult if the close
                // succeeds.
                activity.ticketCloseModel.close(viewHolder.data.id)
            }

            private fun onViewClicked(viewHolder: TicketViewHolder,
                                      v: View) {
                ActivityLauncher.launch(
                    viewHolder.context,
                    TicketActivity::class.java,
                    Pair("data", viewHolder.data)
                )
            }

            /**
             * With ticket id 42 and title Printer, the name line reads "#42 - Printer"; a null
             * item yields "#null - null" and a null status text.
             */
            override fun bind(position: Int, item: Ticket?) {
                itemView.findViewById<TextView>(R.id.textName)
                    .text = "#${item?.id} - ${item?.title}"

                itemView.findViewById<TextView>(R.id.textDate)
                    .text = TrafficFormatter.formatDate(item?.createDate?.time)

                itemView.findViewById<TextView>(R.id.textStatus)
                    .text = item?.let { TicketStatusFormatter.stateText(it) }

                // Visibility is set in both branches because a holder can be rebound from a closed
                // ticket to an open one; a null item leaves the button visible.
                itemView.findViewById<Button>(R.id.btnClose)
                    .let {
                        it.visibility = if (item?.isClosed == true) View.GONE else View.VISIBLE
                    }
            }
        }
    }
}
