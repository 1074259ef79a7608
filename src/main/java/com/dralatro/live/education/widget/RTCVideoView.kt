/*
 * Builds one video tile in code. A full-size label showing the user id serves as the audio
 * placeholder, and a small microphone mark is pinned to the bottom-end corner; both are added at
 * construction. The remote video surface is created only on the first getRemoteSurfaceView and is
 * inserted at index 0, under both of them. setAudioOnly only records a flag, which isAudioOnly
 * reads back.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qiniu.droid.rtc.QNRemoteSurfaceView

/**
 * One video window of the RTC room: the video surface, an audio placeholder shown while the user's
 * video is off, and a microphone state mark.
 */
open class RTCVideoView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var audioOnly = false
    val isAudioOnly: Boolean
        get() = audioOnly

    /**
     * Because it is lazy, a tile never asked for a remote surface never creates one. Index 0 keeps
     * the surface below the overlays added in init.
     */
    private val mRemoteSurfaceView: QNRemoteSurfaceView by lazy {
        QNRemoteSurfaceView(context).also { addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }

    private val audioView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        visibility = View.INVISIBLE
    }

    private val microphoneStateView = ImageView(context).apply {
        visibility = View.INVISIBLE
    }

    init {
        addView(audioView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(microphoneStateView, LayoutParams(MIC_SIZE, MIC_SIZE).apply {
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        })
    }

    fun setUserId(userId: String) {
        audioView.text = userId
    }

    fun getRemoteSurfaceView(): QNRemoteSurfaceView = mRemoteSurfaceView

    /**
     * INVISIBLE rather than GONE keeps the tile's space in the layout while it is hidden.
     */
    fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun getAudioViewVisibility(): Int = audioView.visibility

    /** Shows the placeholder; [pos] is the window's place in the room and picks its colour. */
    fun setAudioViewVisible(pos: Int) {
        updateAudioView(pos)
        audioView.visibility = View.VISIBLE
    }

    fun setAudioViewInvisible() {
        audioView.visibility = View.INVISIBLE
    }

    fun setAudioOnly(audioOnly: Boolean) {
        this.audioOnly = audioOnly
    }

    fun updateMicrophoneStateView(muted: Boolean) {
        microphoneStateView.setBackgroundColor(if (muted) MIC_MUTED else MIC_ON)
    }

    fun setMicrophoneStateVisibility(visibility: Int) {
        microphoneStateView.visibility = visibility
    }

    fun updateAudioView(pos: Int) {
        // floorMod keeps any pos, negative ones included, inside the four colours. For example,
        // pos 5 picks index 1 and pos -1 picks index 3.
        audioView.setBackgroundColor(AUDIO_COLORS[Math.floorMod(pos, AUDIO_COLORS.size)])
    }

    companion object {
        /**
         * This value is used directly as pixels in the layout params, so the mark is 24 px at any
         * screen density.
         */
        private const val MIC_SIZE = 24
        private val MIC_ON = Color.parseColor("#FF4CAF50")
        private val MIC_MUTED = Color.parseColor("#FFE53935")
        private val AUDIO_COLORS = intArrayOf(
                Color.parseColor("#FF37474F"), Color.parseColor("#FF1565C0"),
                Color.parseColor("#FF2E7D32"), Color.parseColor("#FF6A1B9A"))
    }
}
