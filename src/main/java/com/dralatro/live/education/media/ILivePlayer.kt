/*
 * Abstract contract for a player of live and replay streams. Subclasses supply preparing, pausing,
 * resuming, stopping, surface hookup and release. The base class holds one ILivePlayerListener and
 * a registry of event listeners that callers add and remove.
 */
package com.dralatro.live.education.media

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView

import com.dralatro.live.education.util.FastSafeIterableMap

import timber.log.Timber

abstract class ILivePlayer(protected val mContext: Context) {

    companion object {
        // error code
        val ERROR_UNKNOWN = -1
        val ERROR_CODE_OPEN_FAILED = -2
        val ERROR_CODE_IO_ERROR = -3
    }

    /**
     * A single host listener that is replaced by assignment, unlike the event listeners, which are
     * registered in a map.
     */
    var mListener : ILivePlayerListener? = null
    /**
     * Used as a set: keys are the listeners and every value is Unit.
     */
    val mEventListeners: FastSafeIterableMap<ILivePlayerEventListener, Unit> = FastSafeIterableMap()

    // 播放即时流媒体
    abstract fun preparePlayingLive(streamURL: String)

    // 暂停播放
    abstract fun pausePlayingLive()

    // 停止直播
    abstract fun stopPlayingLive()

    // 恢复播放
    abstract fun resumePlayingLive()

    // 返回当前播放状态
    abstract fun isPlaying(): Boolean

    // 播放回放流媒体
    abstract fun prepareReplayLive(replayUrl: String, time: Long)

    // 添加ILivePlayerEventListener
    fun addOnLivePlayerListener(eventListener: ILivePlayerEventListener) {
        Timber.d("addOnLivePlayerListener")
        // putIfAbsent means adding the same listener twice still registers it only once.
        mEventListeners.putIfAbsent(eventListener, Unit)
    }

    // 移除ILivePlayerEventListener
    fun removeOnLivePlayerListener(eventListener: ILivePlayerEventListener) {
        Timber.d("removeOnLivePlayerListener")
        mEventListeners.remove(eventListener)
    }

    abstract fun attachSurfaceTexture(holder: SurfaceTexture?)

    abstract fun setTextureView(textureView: TextureView?)

    abstract fun release()
}
