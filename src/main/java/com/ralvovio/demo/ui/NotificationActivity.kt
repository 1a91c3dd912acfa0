/*
 * Shows the user's notifications as a plain list with pull-to-refresh. initView builds the
 * recycler with an adapter and even spacing, obtains NoticesViewModel, routes its results to
 * handleNoticesResult and requests the first load. A refresh simply calls get() again. Each
 * success replaces every shown item, and a failure shows the error view.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.common.widget.text.TextViewPlus
import com.ralvovio.demo.R
import com.ralvovio.demo.SpaceItemDecoration
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.NoticesViewModel

import kotlinx.android.synthetic.main.activity_line_list.*

class NotificationActivity : ParentActivity() {
    // Nullable and set in initView, so handleNoticesResult reaches it only through safe calls.
    private var adapter: NotificationAdapter? = null
    private lateinit var noticesViewModel: NoticesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_list)
    }

    // Uses the synthetic recycler view, which depends on the layout set in onCreate.
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        recycler.setLayoutManager(LinearLayoutManagerWrapper(this))
        recycler.setLoadMoreEnabled(false)
        recycler.setOnRefreshListener { refreshNotices() }
        adapter = NotificationAdapter(this)
        recycler.adapter = adapter

        val margin = self().resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall2)
        // All three offsets use the same sizeMarginSmall2 margin.
        recycler.recycler.addItemDecoration(SpaceItemDecoration(margin, margin, margin))
        // A zero change duration makes a changed row rebind without the default cross-fade.
        recycler.recycler.itemAnimator?.changeDuration = 0L

        noticesViewModel = ViewModelProviders.of(this).get(NoticesViewModel::class.java)
        noticesViewModel.observerData(this, ::handleNoticesResult)
        noticesViewModel.get()
    }

    private fun refreshNotices() {
        noticesViewModel.get()
    }

    // The list is cleared before the new items are prepended, so each result replaces the shown
    // notices rather than adding to them. An empty list still shows the content view, and states
    // other than Success and Failure are ignored.
    private fun handleNoticesResult(result: Resource<*>) {
        if (result is Resource.Success) {
            adapter?.clearItems()
            adapter?.prependItems(result.data as List<Notification>?)
            recycler.showContent()
        } else if (result is Resource.Failure) {
            recycler.showError()
        }
    }

    // As an inner class, each adapter, and each holder through it, keeps a reference to the
    // activity.
    inner class NotificationAdapter(context: Context) : AdapterPlus<Notification>(context) {
        override fun createViewHolder(group: ViewGroup?, viewType: Int, inflater: LayoutInflater?): PlusViewHolder<Notification> {
            return NotificationViewHolder(inflateItemView(R.layout.item_notification, group))
        }

        inner class NotificationViewHolder(view: View) : PlusViewHolder<Notification>(view) {
            /**
             * A null notification or null field sets the title, content or date text to null.
             */
            override fun bind(position: Int, notification: Notification?) {
                itemView.findViewById<TextViewPlus>(R.id.textTitle).text = notification?.title
                itemView.findViewById<TextView>(R.id.textContent).text = notification?.content
                itemView.findViewById<TextView>(R.id.textDate).text = notification?.time
            }
        }
    }
}
