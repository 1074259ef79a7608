/*
 * Fills the ban message layout's content TextView with the parser's rendering of the whole
 * message; it registers no listener and ignores the badge name.
 */
package com.dralatro.live.education.viewholder

import android.content.Context
import android.widget.TextView
import android.view.ViewGroup
import com.dralatro.live.education.R
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageParser

class BanMsgViewHolder(context: Context, parent: ViewGroup?) :
    ChatMsgViewHolder(context, parent, R.layout.item_ban_message) {

    private val contentView: TextView = itemView.findViewById(R.id.tv_content)

    override fun bind(message: IMMessage, userBadgeName: String?) {
        contentView.text = IMMessageParser.parse(context, message)
    }

}
