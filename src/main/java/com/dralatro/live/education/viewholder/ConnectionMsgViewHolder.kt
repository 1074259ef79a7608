/*
 * Renders a connection status entry: bind reads the first element of a CONNECT message, shows its
 * text, and picks the text color and retry button state from the element type. Clicking retry
 * reports ACTION_RETRY with the holder's tag to the listener set on the base class, disables the
 * button and moves the element to FAILURE_RETRIED, so rebinding the same message no longer offers
 * retry.
 */
package com.dralatro.live.education.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dralatro.live.education.R
import com.dralatro.live.education.im.IMConnectElem
import com.dralatro.live.education.im.IMConnectElemType
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageType

/**
 * 连接状态信息显示
 */
class ConnectionMsgViewHolder(context: Context, parent: ViewGroup?) :
    ChatMsgViewHolder(context, parent, R.layout.item_connect_message) {

    private val connectView: TextView = itemView.findViewById(R.id.tv_connect_txt)
    private val retryBtn: Button = itemView.findViewById(R.id.btn_retry)

    override fun bind(message: IMMessage, userBadgeName: String?) {
        // Other message types, and a missing or non-connect first element, return early and leave
        // the recycled views as they were last bound.
        if (message.type != IMMessageType.CONNECT) {
            return
        }
        val elem = message.elems.firstOrNull() as? IMConnectElem ?: return
        connectView.text = elem.text
        retryBtn.visibility = if (elem.type == IMConnectElemType.FAILURE_WITH_RETRY) View.VISIBLE else View.GONE
        when (elem.type) {
            IMConnectElemType.CONNECTING -> {
                connectView.setTextColor(ContextCompat.getColor(context, R.color.message_connecting))
            }
            IMConnectElemType.CONNECTED -> {
                connectView.setTextColor(ContextCompat.getColor(context, R.color.message_connected))
            }
            IMConnectElemType.FAILURE_RETRIED -> {
                connectView.setTextColor(ContextCompat.getColor(context, R.color.message_connecting))
                // INVISIBLE rather than GONE hides the button but keeps its space in the layout.
                retryBtn.visibility = View.INVISIBLE
            }
            IMConnectElemType.FAILURE_WITH_RETRY -> {
                connectView.setTextColor(ContextCompat.getColor(context, R.color.message_connecting))
                // Re-enabled on every bind because a recycled holder may still hold a button that
                // an earlier click disabled.
                retryBtn.isEnabled = true
                retryBtn.setOnClickListener {
                    mListener?.onItemInteract(tag, ACTION_RETRY)
                    it.isEnabled = false
                    elem.type = IMConnectElemType.FAILURE_RETRIED
                }
            }
            else -> {
                connectView.setTextColor(ContextCompat.getColor(context, R.color.message_connecting))
                retryBtn.isEnabled = false
            }
        }
    }

    companion object {
        const val ACTION_RETRY = "retry"
    }

}
