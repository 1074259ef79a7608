/*
 * Shows a time separator: for TIMESTAMP messages the parsed text goes into the time view, and any
 * other type clears it.
 */
package com.dralatro.live.education.viewholder

import android.content.Context
import android.widget.TextView
import android.view.ViewGroup
import com.dralatro.live.education.R
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageParser
import com.dralatro.live.education.im.IMMessageType

/**
 * 时间戳消息的条目持有者
 */
class TimestampMsgViewHolder(context: Context, parent: ViewGroup?) :
    ChatMsgViewHolder(context, parent, R.layout.item_timestamp_message) {

    private val timeView: TextView = itemView.findViewById(R.id.tv_timestamp)

    override fun bind(message: IMMessage, userBadgeName: String?) {
        if (message.type == IMMessageType.TIMESTAMP) {
            timeView.text = IMMessageParser.parse(context, message)
            return
        }
        // Clearing matters because a recycled holder would otherwise keep the previous row's time.
        timeView.text = ""
    }

}
