/*
 * Control surface the replay side uses to drive chat: link a replay controller, preload the IM
 * log, and start or stop message publishing.
 */
package com.dralatro.live.education.feature

/**
 * funtion: 向聊天部分提供的接口
 */
interface IReplayChatController {

    fun setReplayController(replayController: IReplayController)
    fun onReplayInfoLoading()
    fun preloadIM(url: String)
    fun preloadIM()
    /**
     * drug defaults to true.
     */
    fun startMessagePublisher(drug: Boolean = true)
    fun stopMessagePublisher()
    fun setVideoStart(videoStart: Long)
}
