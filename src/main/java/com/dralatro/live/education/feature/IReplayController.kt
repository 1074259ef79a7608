/*
 * Replay-side surface for chat. It pairs with IReplayChatController, each side holding the other
 * through its setter.
 */
package com.dralatro.live.education.feature

/**
 * funtion: 向视频回放部分提供的接口
 */
interface IReplayController {

    fun getChatLogUrl(): String
    fun playerCurrentPosition(): () -> Long
    fun playerDuration(): () -> Long
    fun setReplayChatController(replayChatController: IReplayChatController)
}
