/*
 * Shows a single support ticket with its replies in a RecyclerView, using a header row for the
 * ticket's title, state, date and the close and reply buttons. The ticket can arrive whole as a
 * parcelable extra or only as an id; either way initView asks TicketDetailViewModel for it, and
 * the result replaces the adapter's reply list. Replies are sent from a bottom-sheet dialog
 * through TicketReplyViewModel, and on success a local Reply is built from the shared replyEditor
 * and inserted into the list. Closing goes through TicketCloseViewModel, after which the ticket is
 * marked Closed and the header is bound again.
 */
package com.ralvovio.demo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.common.widget.dialog.BottomSheetDialog
import com.ralvovio.common.widget.recyclerview.adapter.HeaderAdapter
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.DimenIds
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.SpaceItemDecoration
import com.ralvovio.demo.TicketStatusFormatter
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.presentation.bean.Reply
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.TicketCloseViewModel
import com.ralvovio.presentation.vm.user.TicketDetailViewModel
import com.ralvovio.presentation.vm.user.TicketReplyViewModel
import java.util.Date

class TicketActivity : ParentActivity() {
    /**
     * Taken from the "id" extra, but replaced by the parcelable ticket's id when one is passed; it
     * is sent with the detail, close and reply requests.
     */
    var ticketId: String? = null
    private lateinit var ticketViewModel: TicketDetailViewModel
    private lateinit var ticketCloseViewModel: TicketCloseViewModel
    private lateinit var ticketReplyViewModel: TicketReplyViewModel

    var ticket: Ticket? = null
    var replyAdapter: TicketRepliesAdapter? = null
        private set
    /**
     * Keeps the most recently opened dialog so a successful reply can dismiss it.
     */
    var replyDialog: ReplyDialog? = null
    /**
     * Shared between sendReply and onReplyResult: the content written before the request is read
     * back to build the reply shown locally.
     */
    val replyEditor = TicketEditor()

    /**
     * Only success is handled; the status is set locally instead of being fetched again, and
     * refreshHeader lets the header hide its close and reply buttons.
     */
    private fun onCloseResult(activity: TicketActivity, resource: Resource<*>) {
        when (resource) {
            is Resource.Success -> run {
                activity.ticket?.status = Ticket.State.Closed
                activity.replyAdapter?.refreshHeader()
            }
            else -> {}
        }
    }

    /**
     * A non-null ticket replaces the current one and all replies are swapped for its reply list; a
     * null payload leaves the screen as it was.
     */
    private fun onDetailResult(activity: TicketActivity, resource: Resource<Ticket?>) {
        when (resource) {
            is Resource.Success -> {
                resource.data?.let { data ->
                    activity.ticket = data
                    activity.replyAdapter?.clearItems()
                    activity.replyAdapter?.appendItems(data.replies, false)
                }
            }
            else -> {}
        }
    }

    /**
     * The server payload itself is not used; the new reply is built from the editor's content, the
     * session user id and the current time, passed to insertItem with index 1, and then the dialog
     * is closed.
     */
    private fun onReplyResult(activity: TicketActivity, resource: Resource<Response?>) {
        when (resource) {
            is Resource.Success -> {
                resource.data?.let {
                    val reply = Reply()
                    reply.content = replyEditor.content
                    reply.userId = SessionManager.instance.userId
                    reply.createDate = Date()
                    activity.replyAdapter?.insertItem(1, reply)
                    activity.replyDialog?.dismiss()
                }
            }
            else -> {}
        }
    }


    @ExperimentalStdlibApi
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<RecyclerView>(ResourceIds.recycler).layoutManager = LinearLayoutManager(self())
        replyAdapter = TicketRepliesAdapter(self())
        findViewById<RecyclerView>(ResourceIds.recycler).adapter = replyAdapter
        findViewById<RecyclerView>(ResourceIds.recycler).addItemDecoration(
            SpaceItemDecoration(
                resources.getDimensionPixelOffset(DimenIds.sizeMarginSmall),
                resources.getDimensionPixelOffset(DimenIds.sizeMarginSmall),
                resources.getDimensionPixelOffset(DimenIds.sizeMarginSmall)
            )
        )
        // When the ticket came with the intent, the header can be filled at once, before the
        // detail request below returns.
        ticket?.let {
            replyAdapter?.refreshHeader()
        }
        ticketViewModel = ViewModelProviders.of(this)[TicketDetailViewModel::class.java]
        ticketViewModel.view = this
        val activity = this
        ticketViewModel.observerData(this) { onDetailResult(activity, it) }
        ticketReplyViewModel = ViewModelProviders.of(this)[TicketReplyViewModel::class.java]
        ticketReplyViewModel.view = this
        ticketReplyViewModel.observerData(this) { onReplyResult(activity, it) }
        ticketCloseViewModel = ViewModelProviders.of(this)[TicketCloseViewModel::class.java]
        ticketCloseViewModel.view = this
        ticketCloseViewModel.observerData(this) { onCloseResult(activity, it) }
        // Fetches the ticket by id, which refreshes the replies even when a parcelable ticket was
        // already shown.
        ticketViewModel.get(ticketId)
    }

    inner class TicketRepliesAdapter(context: Context?) :
        HeaderAdapter<Reply?>(context) {
        // 0: reply written by the current user, 1: reply from the service side
        override fun getDataViewType(position: Int): Int {
            // Returns 1 for a reply from the service side and 0 for the user's own, matching the
            // choice in createDataViewHolder; a null reply here throws because of the non-null
            // assertion.
            return if (!TicketStatusFormatter.isUserReply(items[position]!!)) 1 else 0
        }

        override fun createHeaderViewHolder(
            group: ViewGroup?,
            inflater: LayoutInflater?
        ): PlusViewHolder<Reply?> {
            // The header always reads the activity's ticket field, so it reflects whichever ticket
            // was stored last.
            return ReplyHeaderHolder(
                inflateItemView(
                    LayoutRes.header_ticket_reply,
                    group
                )
            )
        }

        override fun hasHeader(): Boolean {
            return true
        }

        override fun createDataViewHolder(
            group: ViewGroup?,
            viewType: Int,
            inflater: LayoutInflater?
        ): PlusViewHolder<Reply?> {
            // View type 1 gets the service layout; any other value gets the user layout.
            return if (viewType == 1) {
                ServiceReplyViewHolder(
                    inflateItemView(
                        LayoutRes.item_ticket_reply_service,
                        group
                    )
                )
            } else {
                UserReplyViewHolder(
                    inflateItemView(
                        LayoutRes.item_ticket_reply_user,
                        group
                    )
                )
            }
        }

        inner class ReplyHeaderHolder(itemView: View) : PlusViewHolder<Reply?>(itemView) {
            init {
                itemView.findViewById<Button>(ResourceIds.btnReply)
                    .setOnClickListener { view -> openReplyDialog(this@TicketActivity,this, view) }
                itemView.findViewById<TextView>(ResourceIds.btnClose)
                    .setOnClickListener { view -> closeTicket(this@TicketActivity,view) }
            }

            private fun closeTicket(activity: TicketActivity,view: View) {
                ticketCloseViewModel.close(ticketId)
            }

            private fun openReplyDialog(activity: TicketActivity,holder: ReplyHeaderHolder, view: View) {
                replyDialog = ReplyDialog(holder.context)
                replyDialog?.show()
            }

            @SuppressLint("SetTextI18n")
            override fun bind(position: Int, item: Reply?) {
                // The title row is built as "#", the id, " - " and the title, so id 7 with title
                // "Login" reads "#7 - Login".
                itemView.findViewById<TextView>(ResourceIds.textTitle).text = "#" + ticket?.id + " - " + ticket?.title
                itemView.findViewById<TextView>(ResourceIds.textState).text = ticket?.let { TicketStatusFormatter.stateText(it) }
                itemView.findViewById<TextView>(ResourceIds.textDate).text = TrafficFormatter.formatDate(ticket?.createDate?.time)
                // The buttons are hidden only when isClosed is true; an unknown ticket leaves them
                // visible.
                itemView.findViewById<TextView>(ResourceIds.btnClose).visibility = if (ticket?.isClosed == true) View.GONE else View.VISIBLE
                itemView.findViewById<Button>(ResourceIds.btnReply).visibility = if (ticket?.isClosed == true) View.GONE else View.VISIBLE
            }
        }

        open inner class ReplyViewHolder(itemView: View) :
            PlusViewHolder<Reply?>(itemView) {
            override fun bind(position: Int, item: Reply?) {
                itemView.findViewById<TextView>(ResourceIds.textContent).text = TrafficFormatter.formatContent(item?.content)
                itemView.findViewById<TextView>(ResourceIds.textDate).text = TrafficFormatter.formatDate(item?.createDate?.time)
            }
        }

        inner class UserReplyViewHolder(itemView: View) : ReplyViewHolder(itemView) {
            override fun bind(position: Int, item: Reply?) {
                super.bind(position, item)
                // Name and avatar come from the current session, not from the reply, since this
                // holder is used only for replies of the signed-in user; a null context throws at
                // the assertion.
                itemView.findViewById<TextView>(ResourceIds.textName).text = SessionManager.instance.user()
                ImageLoader.loadImage(
                    context!!,
                    itemView.findViewById<ImageView>(ResourceIds.image),
                    SessionManager.instance.avatar()
                )
            }
        }

        inner class ServiceReplyViewHolder(itemView: View) : ReplyViewHolder(itemView)
    }

    /**
     * The context must be non-null because of the assertion passed to BottomSheetDialog.
     */
    inner class ReplyDialog(context: Context?) :
        BottomSheetDialog(context!!) {
        init {
            setContentView(LayoutRes.dialog_ticket_reply)
            findViewById<ImageView>(ResourceIds.btnSend).setOnClickListener { view -> sendReply(this@TicketActivity,this, view) }
        }

        private fun sendReply(activity: TicketActivity,dialog: ReplyDialog, view: View) {
            // The ticket id and the typed text are written into the shared editor before sending,
            // and onReplyResult relies on that content still being there when the result arrives.
            replyEditor.id = ticketId
            replyEditor.content = findViewById<EditText>(ResourceIds.input).text.toString()
            ticketReplyViewModel.reply(replyEditor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_ticket)
        // A parcelable ticket wins over the "id" extra: if both are given, ticketId ends up as the
        // ticket's own id.
        ticket = intent?.getParcelableExtra("data")
        ticketId = intent?.getStringExtra("id")
        ticket?.let { ticketId = it.id }
    }
}
