/*
 * Abstract base for chat list holders: inflates the given layout without attaching it to the
 * parent, keeps the context for resources, and holds an optional listener that subclasses notify.
 */
package com.dralatro.live.education.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.im.IMMessage

/**
 * 聊天内容列表条目持有者基类
 */
abstract class ChatMsgViewHolder(val context: Context, parent: ViewGroup?, @LayoutRes layoutRes: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false)) {

    protected var mListener: BaseMsgViewHolderListener? = null
    /**
     * Runtime subclass name, e.g. "ConnectionMsgViewHolder", so onItemInteract can tell which
     * holder type sent an interaction.
     */
    protected val tag: String
        get() = this::class.java.simpleName

    fun setInteractiveListener(listener: BaseMsgViewHolderListener?) {
        mListener = listener
    }

    /**
     * 绑定数据 [message] 到此 ViewHolder
     */
    abstract fun bind(message: IMMessage, userBadgeName: String? = null)

}
