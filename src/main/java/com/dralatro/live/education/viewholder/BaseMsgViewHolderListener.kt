package com.dralatro.live.education.viewholder

/**
 * 消息条目交互监听接口
 */
interface BaseMsgViewHolderListener {

    /**
     * 消息条目与之交互
     * @param tag 消息所属的 ItemView 的标签
     * @param action 附加的标签
     */
    fun onItemInteract(tag: String, action: String)

}
