/*
 * Replay chat presenter that also serves as the IReplayChatController, adding access to the
 * message list and filtering.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.im.IMMessage

interface IReplayChatPresenter : IPresenter<IReplayChatView, IReplayChatModel>,
        IReplayChatController {

    fun isChatLogLoaded(): Boolean
    fun getMessagesList(): ArrayList<IMMessage>
    fun setFilterMessageEnabled(enabled: Boolean)
}
