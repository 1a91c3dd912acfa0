/*
 * Shows a list of back entries under a header that holds a rate, a total and a nested list of
 * invite codes. initView attaches the adapter, then observes the view model and calls get(). Each
 * Success result replaces the activity's invite field and reloads the list from its backList. The
 * header holder reads that shared field rather than its item argument. Each code row can copy the
 * code itself, or a register link built from it, to the clipboard.
 */
package com.ralvovio.demo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.HeaderAdapter
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.CollectionUtil
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.StringRes
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.InviteViewModel

class InviteActivity : ParentActivity() {
    /**
     * Stays null until the first Success arrives, so the header shows its "0" defaults until then.
     */
    var invite: Invite? = null
    lateinit var inviteViewModel: InviteViewModel
    var adapter: InviteAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_invite)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<RecyclerView>(ResourceIds.recyclerBack).layoutManager = LinearLayoutManager(this)
        adapter = InviteAdapter(this)
        findViewById<RecyclerView>(ResourceIds.recyclerBack).adapter = adapter
        inviteViewModel = ViewModelProviders.of(this).get(InviteViewModel::class.java)
        inviteViewModel.view = this
        inviteViewModel.observerData(this) {
            when (it) {
                is Resource.Success<*> -> {
                    // Kept on the activity because InviteHeaderHolder.bind reads rate, sum and
                    // codes from this field, not from the item it is given.
                    invite = it.data as Invite?
                    adapter?.clearItems()
                    // After clearItems this list is empty, so prepending leaves the rows in
                    // backList order.
                    adapter?.prependItems(invite?.backList)
                    // The header's content does not come from the items, so it has to be refreshed
                    // on its own after each reload.
                    adapter?.refreshHeader()
                }
                is Resource.Failure<*> -> {}
                else -> {}
            }
        }
        // Runs only after the observer is registered, so the result of this request reaches the
        // when block above.
        inviteViewModel.get()
    }

    inner class InviteAdapter(context: Context) : HeaderAdapter<Invite.Item>(context) {
        /**
         * Always true, so the header with rate, total and codes appears even when backList is
         * empty.
         */
        override fun hasHeader(): Boolean {
            return true
        }

        override fun createHeaderViewHolder(group: ViewGroup?, inflater: LayoutInflater?): PlusViewHolder<Invite.Item> {
            return InviteHeaderHolder(inflateItemView(LayoutRes.header_invite, group))
        }

        override fun createDataViewHolder(group: ViewGroup?, viewType: Int, inflater: LayoutInflater?): PlusViewHolder<Invite.Item> {
            return BackHolder(inflateItemView(LayoutRes.item_invite_back, group))
        }

        inner class InviteHeaderHolder(view: View) : PlusViewHolder<Invite.Item>(view) {
            @SuppressLint("SetTextI18n")
            override fun bind(position: Int, item: Invite.Item?) {
                // A backRate of "12.5" shows "12.5%"; a null invite or backRate shows "0%".
                itemView.findViewById<TextView>(ResourceIds.textRate).text = (invite?.backRate ?: "0") + "%"
                itemView.findViewById<TextView>(ResourceIds.textTotal).text = invite?.backSum ?: "0"
                // Clearing first keeps a header rebind after another Success from stacking a
                // second copy of the codes.
                codeAdapter.clearItems()
                codeAdapter.appendItems(invite?.code, false)
            }

            inner class CodeAdapter(context: Context) : AdapterPlus<String>(context) {
                override fun createViewHolder(group: ViewGroup?, viewType: Int, inflater: LayoutInflater?): PlusViewHolder<String> {
                    return CodeHolder(inflateItemView(LayoutRes.item_invite_code, group))
                }

                inner class CodeHolder(view: View) : PlusViewHolder<String>(view) {
                    override fun bind(position: Int, code: String?) {
                        itemView.findViewById<TextView>(ResourceIds.textCode).text = code
                    }

                    init {
                        itemView.findViewById<TextView>(ResourceIds.btnCopyCode).setOnClickListener {
                            // data is the code bound to this row, so each row copies its own code.
                            TrafficFormatter.Clipboard.copy(context, data)
                            showToastById(StringRes.copy_success)
                        }
                        itemView.findViewById<TextView>(ResourceIds.btnCopyLink).setOnClickListener {
                            // Target 1 uses hash-based routes for the register page
                            val link = when (RemoteConfigManager.target) {
                                // The host from CollectionUtil.join goes through JoinUrlFunction,
                                // which drops one trailing slash; "h/" with code AB gives
                                // "h/#/register?code=AB".
                                1 -> JoinUrlFunction(CollectionUtil.join(RemoteConfigManager.hostSource, invite?.host, RemoteConfigManager.host), "/#/register?code=" + data)
                                else -> JoinUrlFunction(CollectionUtil.join(RemoteConfigManager.hostSource, invite?.host, RemoteConfigManager.host), "/auth/register?code=" + data)
                            }
                            TrafficFormatter.Clipboard.copy(context, link)
                            showToastById(StringRes.copy_success)
                        }
                    }
                }
            }

            /**
             * Declared above the init block so it is created before that block attaches it; Kotlin
             * runs property initializers and init blocks in source order.
             */
            private val codeAdapter: CodeAdapter = CodeAdapter(context)

            init {
                // Each header holder gets its own vertical code list, backed by its own
                // CodeAdapter.
                itemView.findViewById<RecyclerView>(ResourceIds.recyclerCode).layoutManager = LinearLayoutManager(context)
                itemView.findViewById<RecyclerView>(ResourceIds.recyclerCode).adapter = codeAdapter
            }
        }

        inner class BackHolder(view: View) : PlusViewHolder<Invite.Item>(view) {
            override fun bind(position: Int, item: Invite.Item?) {
                // A null item or null field sets null text, which leaves the TextView empty.
                itemView.findViewById<TextView>(ResourceIds.textId).text = item?.id
                itemView.findViewById<TextView>(ResourceIds.textMoney).text = item?.back
                itemView.findViewById<TextView>(ResourceIds.textDate).text = item?.time
            }
        }
    }
}
