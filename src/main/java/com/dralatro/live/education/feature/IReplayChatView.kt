/*
 * Callbacks for replay chat: log loaded, messages cleared, new message batches, and filter
 * toggled.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.im.IMMessage

interface IReplayChatView : IView {

    fun onChatLogLoaded()
    fun onMessageClear()
    fun onNewMessages(messages: Array<IMMessage>)
    fun onFilterMessageEnabled(enabled: Boolean)
}
