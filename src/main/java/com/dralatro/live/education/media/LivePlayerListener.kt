/*
 * Default ILivePlayerListener that supplies no SurfaceTexture, returning null unless a subclass
 * overrides it.
 */
package com.dralatro.live.education.media

import android.graphics.SurfaceTexture

open class LivePlayerListener : ILivePlayerListener {

    override fun onSurfaceTextureAvailable(): SurfaceTexture? {
        return null
    }

}
