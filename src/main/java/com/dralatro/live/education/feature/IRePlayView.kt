/*
 * Replay screen contract. It reports loading, success with a replay URL, or failure. It also
 * exposes player position and duration, and takes the interactive list and a nullable active
 * interactive.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.module.replay.LiveInteractive

interface IRePlayView : IView {

    fun onReplayInfoLoading()
    fun getCurrentPosition(): Long
    fun getDuration(): Long
    fun setInteractiveList(interactiveList: ArrayList<LiveInteractive>)
    fun onFetchReplayInfoSuccess(replayUrl: String)
    fun onFetchReplayInfoFail(error: Throwable)
    fun onInteractiveActive(interactive: LiveInteractive?)
}
