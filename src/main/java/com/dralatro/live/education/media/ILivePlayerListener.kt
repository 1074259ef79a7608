/*
 * Lets a player ask its host for a SurfaceTexture to render into; the host may return null.
 */
package com.dralatro.live.education.media

import android.graphics.SurfaceTexture

interface ILivePlayerListener {

    fun onSurfaceTextureAvailable(): SurfaceTexture?

}
