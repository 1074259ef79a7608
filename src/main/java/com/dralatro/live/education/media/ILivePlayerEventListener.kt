/*
 * Callbacks an ILivePlayer's event listeners receive about preparation, rendering, buffering,
 * completion, errors and video size. Each callback passes the player, so one listener can serve
 * several players.
 */
package com.dralatro.live.education.media

interface ILivePlayerEventListener {
    // 播放器已准备好
    fun onPrepared(player: ILivePlayer, preparedTime: Int)

    // 视频渲染开始
    fun onVideoRenderingStart(player: ILivePlayer)

    // 音频渲染开始
    fun onAudioRenderingStart(player: ILivePlayer)

    // 在可能的各种原因中遇到播放缓冲期时被调用
    fun onBuffering(player: ILivePlayer, buffering: Boolean)

    // 播放完成时被调用
    fun onComplete(player: ILivePlayer)

    // 播放出现错误时被调用
    fun onError(player: ILivePlayer, code: Int)

    // 视图尺寸变化时被调用
    fun onVideoSizeChanged(player: ILivePlayer, width: Int, height: Int)
}
