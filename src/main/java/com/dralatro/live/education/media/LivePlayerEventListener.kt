/*
 * Gives every ILivePlayerEventListener callback an empty body. The class is open, so a subclass
 * overrides only the events it needs and silently ignores the rest, without writing stubs for all
 * seven callbacks.
 */
package com.dralatro.live.education.media

open class LivePlayerEventListener : ILivePlayerEventListener {

    override fun onPrepared(player: ILivePlayer, preparedTime: Int) {

    }

    override fun onVideoRenderingStart(player: ILivePlayer) {

    }

    override fun onAudioRenderingStart(player: ILivePlayer) {

    }

    override fun onBuffering(player: ILivePlayer, buffering: Boolean) {

    }

    override fun onComplete(player: ILivePlayer) {

    }

    override fun onError(player: ILivePlayer, code: Int) {

    }

    override fun onVideoSizeChanged(player: ILivePlayer, width: Int, height: Int) {

    }
}
