/*
 * Shows a list of orders in a RecyclerView, highest order id first, and passes a tapped row's item
 * to one callback supplied by the caller. Callers give an array to update, which sorts it,
 * replaces the whole list and refreshes every row. onBindViewHolder then hands each item to
 * OrderHolder.bind and attaches a click handler that holds on to that item. The order list and the
 * listener are the only mutable state. They are read at bind time and at click time, so the
 * listener may be set before or after update.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.module.pay.data.OrderItem
import com.dralatro.live.education.util.getDate
import com.dralatro.live.education.util.isFastDoubleClick

class OrderAdapter(private val mContext: Context) : RecyclerView.Adapter<OrderAdapter.OrderHolder>() {

    /**
     * Replaced as a whole, never changed in place. It is empty until the first update, so
     * getItemCount returns 0 until then.
     */
    private var orders: List<OrderItem> = emptyList()
    /**
     * Null until setOnItemClickListener is called, and taps do nothing while it is null.
     */
    private var listener: ((OrderItem) -> Unit)? = null

    /**
     * Returns the adapter itself so the call can be chained right after construction.
     */
    fun setOnItemClickListener(listener: ((OrderItem) -> Unit)): OrderAdapter {
        this.listener = listener
        return this
    }

    private fun setOrders(orders: List<OrderItem>) {
        this.orders = orders
        // The whole list is swapped, so every row is refreshed instead of sending notifications
        // for single items.
        notifyDataSetChanged()
    }

    fun update(list: Array<OrderItem>) {
        // Sorts ascending by the order id as a Long, then reverses for descending order: ids 5,
        // 12, 9 become 12, 9, 5.
        setOrders(list.toList().sortedBy { it.F_order_id.toLong() }.reversed())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        return OrderHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false)
        )
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val item = orders[position]
        holder.bind(item)
        // A new handler is attached on every bind, so a recycled row reports the item it shows
        // now, not the one it was first bound to.
        holder.itemView.setOnClickListener {
            // Returns early when isFastDoubleClick() returns true, so that click never reaches the
            // listener.
            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The listener is read at click time, so one set after binding still gets the tap.
            listener?.invoke(item)
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    inner class OrderHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Captured once from the freshly inflated layout, before any bind recolours it, so the
         * else branch can give a recycled row back its default price colours.
         */
        private val priceColors = view.findViewById<TextView>(R.id.order_price).textColors
        private val priceSignColors = view.findViewById<TextView>(R.id.tv_price_sign).textColors
        fun bind(orderItem: OrderItem) {
            itemView.findViewById<TextView>(R.id.order_time).apply {
                text = itemView.resources.getString(R.string.order_time) + orderItem.F_order_time
            }
            // Statuses 1, -1 and 2 each set the label text, the icon and both price colours to one
            // shared colour. Any other value clears the label text and the icon and restores the
            // saved price colours.
            when (orderItem.F_status) {
                1 -> itemView.findViewById<TextView>(R.id.pay_status).apply {
                    setTextColor(resources.getColor(R.color.text_orange))
                    text = "待付款"
                    itemView.findViewById<ImageView>(R.id.iv_pay_status).setBackgroundResource(R.drawable.order_status_pay_pending)
                    itemView.findViewById<TextView>(R.id.order_price).setTextColor(resources.getColor(R.color.text_orange))
                    itemView.findViewById<TextView>(R.id.tv_price_sign).setTextColor(resources.getColor(R.color.text_orange))
                }
                -1 -> itemView.findViewById<TextView>(R.id.pay_status).apply {
                    setTextColor(resources.getColor(R.color.text_purple_red))
                    text = "订单已失效"
                    itemView.findViewById<ImageView>(R.id.iv_pay_status).setBackgroundResource(R.drawable.order_status_expired)
                    itemView.findViewById<TextView>(R.id.order_price).setTextColor(resources.getColor(R.color.text_purple_red))
                    itemView.findViewById<TextView>(R.id.tv_price_sign).setTextColor(resources.getColor(R.color.text_purple_red))
                }
                2 -> itemView.findViewById<TextView>(R.id.pay_status).apply {
                    setTextColor(resources.getColor(R.color.text_blue))
                    text = "已完成"
                    itemView.findViewById<ImageView>(R.id.iv_pay_status).setBackgroundResource(R.drawable.order_status_finish)
                    itemView.findViewById<TextView>(R.id.order_price).setTextColor(resources.getColor(R.color.text_blue))
                    itemView.findViewById<TextView>(R.id.tv_price_sign).setTextColor(resources.getColor(R.color.text_blue))
                }
                else -> itemView.findViewById<TextView>(R.id.pay_status).apply {
                    text = ""
                    itemView.findViewById<ImageView>(R.id.iv_pay_status).setBackgroundResource(0)
                    itemView.findViewById<TextView>(R.id.order_price).setTextColor(priceColors)
                    itemView.findViewById<TextView>(R.id.tv_price_sign).setTextColor(priceSignColors)
                }
            }
            itemView.findViewById<TextView>(R.id.order_title).apply {
                text = orderItem.F_title
            }
            itemView.findViewById<TextView>(R.id.order_description).apply {
                // Joins the start and end times, each formatted by getDate, with a dash, then adds
                // a space and F_interval.
                text = getDate(orderItem.F_start_time) + "-" + getDate(orderItem.F_end_time) + " " + orderItem.F_interval
            }
            itemView.findViewById<TextView>(R.id.order_price).apply {
                text = orderItem.F_price.toString()
            }
        }
    }
}
