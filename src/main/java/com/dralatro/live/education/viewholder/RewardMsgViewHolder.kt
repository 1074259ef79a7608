/*
 * Fills the reward layout's content TextView with the parser's rendering of the whole message; the
 * listener and badge name go unused.
 */
package com.dralatro.live.education.viewholder

import android.content.Context
import android.widget.TextView
import android.view.ViewGroup
import com.dralatro.live.education.R
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageParser

/**
 * 奖品消息条目持有者
 */
class RewardMsgViewHolder(context: Context, parent: ViewGroup?) :
    ChatMsgViewHolder(context, parent, R.layout.item_live_reward) {

    private val contentView: TextView = itemView.findViewById(R.id.tv_content)

    override fun bind(message: IMMessage, userBadgeName: String?) {
        contentView.text = IMMessageParser.parse(context, message)
    }

}
