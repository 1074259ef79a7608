/*
 * Playback view callbacks for video size, surface access, replay end, stream load results,
 * failures, and a loading state with a hint.
 */
package com.dralatro.live.education.feature

import android.graphics.SurfaceTexture

interface ILivePlayView : IView {

    fun onVideoSizeChanged(width: Int, height: Int)

    fun getSurface(): SurfaceTexture?

    fun prepareSurface()

    fun onReplayCompleted()

    fun onLoadStreamResult(result: LoadStreamResult)

    fun onRTMPStreamNotExisted()

    fun onLoadingStream(loading: Boolean, hint: String = "")

    fun onStreamOpenFailure()

}
