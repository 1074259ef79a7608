package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet

/** The window of a remote user (the teacher's in the room layout). */
class RemoteVideoView(context: Context, attrs: AttributeSet?) : RTCVideoView(context, attrs)
