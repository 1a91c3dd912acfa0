/*
 * Shows pay types as RecyclerView rows and passes a tapped row's pay type to a single listener.
 * The view type of each row is its item's type field: 1 gives an Alipay row, 2 a WeChat row, and
 * any other value a generic row whose button shows the pay type name. Every holder inherits
 * PayTypeViewHolder's click handling, so all row kinds report taps the same way.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.R
import com.ralvovio.presentation.bean.PayType

class PayTypeAdapter(context: Context?) : AdapterPlus<PayType?>(context) {
    open inner class PayTypeViewHolder(itemView: View) :
        PlusViewHolder<PayType?>(
            itemView
        ) {
        init {
            // The handler is attached once per holder and reads holder.data only at click time, so
            // a recycled holder reports the item it currently shows.
            itemView.setOnClickListener { view -> this.onItemClick(this@PayTypeAdapter, this, view) }
        }

        private fun onItemClick(adapter: PayTypeAdapter, holder: PayTypeViewHolder, view: View) {
            // With no listener set, taps are ignored.
            if (adapter.listener != null) {
                adapter.listener!!.onPayTypeClick(holder.data!!)
            }
        }

        /**
         * Sets nothing, so Alipay and WeChat rows show only what their layouts contain.
         */
        override fun bind(position: Int, payType: PayType?) {
        }
    }

    inner class AlipayViewHolder(itemView: View) : PayTypeViewHolder(
        itemView
    )

    inner class WechatViewHolder(itemView: View) : PayTypeViewHolder(
        itemView
    )

    inner class DefaultPayViewHolder(itemView: View) :
        PayTypeViewHolder(
            itemView
        ) {
        override fun bind(position: Int, payType: PayType?) {
            super.bind(position, payType)
            itemView.findViewById<TextView>(R.id.btn).text = payType?.name
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Requires a non-null item at every position, because its type picks the holder kind.
        return items[position]!!.type
    }

    override fun createViewHolder(
        viewGroup: ViewGroup,
        viewType: Int,
        layoutInflater: LayoutInflater
    ): PlusViewHolder<PayType?> {
        // For example, type 1 gives AlipayViewHolder, type 2 gives WechatViewHolder, and type 5 or
        // 0 falls through to DefaultPayViewHolder.
        if (viewType != 1) {
            if (viewType != 2) {
                return DefaultPayViewHolder(
                    inflateItemView(
                        R.layout.item_pay,
                        viewGroup
                    )
                )
            }
            return WechatViewHolder(
                inflateItemView(
                    R.layout.item_pay_wechat,
                    viewGroup
                )
            )
        }
        return AlipayViewHolder(inflateItemView(R.layout.item_pay_alipay, viewGroup))
    }

    /**
     * Set by the owning screen; it stays null until then, and taps do nothing while it is null.
     */
    var listener: OnPayTypeClickListener? = null

    interface OnPayTypeClickListener {
        fun onPayTypeClick(payType: PayType)
    }
}
