/*
 * Replay presenter that also acts as IReplayController, adding info fetch, position listening and
 * publishing control.
 */
package com.dralatro.live.education.feature

interface IReplayPresenter : IPresenter<IRePlayView, IRePlayModel>,
        IReplayController {

    fun fetchReplayInfo()
    fun startListenerPosition()

    fun startMessagePublisher(isDrug: Boolean)
    fun stopMessagePublisher()
}
