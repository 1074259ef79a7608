/*
 * Adds a full-size local camera surface at index 0, beneath the placeholder and microphone views
 * that the superclass constructor has already added.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet

import com.qiniu.droid.rtc.QNLocalSurfaceView

/** The window showing this device's camera. */
class LocalVideoView(context: Context, attrs: AttributeSet?) : RTCVideoView(context, attrs) {

    private val mLocalSurfaceView = QNLocalSurfaceView(context).also {
        addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getLocalSurfaceView(): QNLocalSurfaceView = mLocalSurfaceView
}
