/*
 * Player view that reads its own touch stream and turns one-finger drags into playback gestures.
 * onTouchEvent tracks the pointer focal point and calls onDown, onScroll and onUp. The first move
 * past the touch slop fixes the gesture for the rest of that touch: a horizontal drag previews a
 * seek, a vertical drag on the left half sets window brightness, and a vertical drag on the right
 * half sets music-stream volume. Results go to controllListener, and the seek offset is committed
 * only through seek when the finger lifts. distance, mFingerBehavior and the cached levels are
 * shared across these calls and reset in onDown.
 */
package com.dralatro.live.education.itemview

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import com.google.android.exoplayer2.ui.PlayerView

class CustomExoPlayerView(context: Context, attrs: AttributeSet?) : PlayerView(context, attrs) {
    val TAG = CustomExoPlayerView::class.java.simpleName

    private var mCurrentDownEvent: MotionEvent? = null
    private var mPreviousUpEvent: MotionEvent? = null
    private var mStillDown = false
    private var mDeferConfirmSingleTap = false
    private var mAlwaysInTapRegion = false
    private var mAlwaysInBiggerTapRegion = false
    private var mIgnoreNextUpEvent = false
    private var mLastFocusX = 0f
    private var mLastFocusY = 0f
    private var mDownFocusX = 0f
    private var mDownFocusY = 0f

    /**
     * Brightness levels run 0..255 and are mapped onto the window's 0..1 screenBrightness.
     */
    val mMaxBrightness = 255f

    val FINGER_BEHAVIOR_PROGRESS = 1
    val FINGER_BEHAVIOR_VOLUME = 2
    val FINGER_BEHAVIOR_BRIGHTNESS = 3

    /**
     * Stays 0 until the first touch. onDown sets it to -1 so that the next onScroll picks a
     * behavior, which then holds until the next down.
     */
    private var mFingerBehavior = 0//-1:init 1:progress 2.volume 3.brightness

    private var mCurrentVolume = 0
    /**
     * -1 means the level has not been read yet. The first onDown loads the system setting, and
     * later touches reuse the last value set by updateBrightness.
     */
    private var mCurrentBrightness = -1

    /**
     * Accumulated scroll in pixels along the axis of the current behavior. It is reset when a
     * behavior is chosen, and after each level change only the remainder below one step is kept.
     */
    var distance: Float = 0f
    private var mMinimumFlingVelocity = 0
    private var mMaximumFlingVelocity = 0
    private var systemBrightness = 0


    var am: AudioManager
    val mMaxVolume: Int

    /**
     * Squared so it can be compared with a squared distance without taking a root.
     */
    private var mTouchSlopSquare = 0

    init {
        am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val configuration = ViewConfiguration.get(context)
        val touchSlop = configuration.scaledTouchSlop
        mMinimumFlingVelocity = configuration.scaledMinimumFlingVelocity
        mMaximumFlingVelocity = configuration.scaledMaximumFlingVelocity
        mTouchSlopSquare = touchSlop * touchSlop
    }

    fun setSystemBrightness(systemBrightness: Int) {
        this.systemBrightness = systemBrightness
    }

    /**
     * Returns 0 when the setting cannot be found.
     */
    fun getSystemBrightness(): Int {
        var systemBrightness = 0
        try {
            systemBrightness = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return systemBrightness
    }

    fun onSingleTapUp(e: MotionEvent?): Boolean {
        Logd("onSingleTapUp")

        return false
    }

    /**
     * Called on every ACTION_UP, taps included. A tap leaves mFingerBehavior at onDown's -1, so
     * only a horizontal drag sends a seek. The seek uses the same formula as the preview, so the
     * final offset matches the last one shown.
     */
    fun onUp(e: MotionEvent) {
        Logd("onUp mFingerBehavior = $mFingerBehavior")
        if (FINGER_BEHAVIOR_PROGRESS == mFingerBehavior) {
            controllListener?.seek(-(distance / width * 480000).toLong())
        }
        controllListener?.fingerUp()
    }

    /**
     * Snapshots the current volume and brightness as the base that needUpdate adds steps to.
     */
    fun onDown(e: MotionEvent?): Boolean {
        mFingerBehavior = -1
        mCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        mCurrentBrightness = if (mCurrentBrightness < 0) {
            getSystemBrightness()
        } else {
            mCurrentBrightness
        }
        return true
    }

    //user touchscreen move ,distanceY>0:up,distanceY<0:down
    fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        Logd("onScroll mFingerBehavior=$mFingerBehavior distanceX=$distanceX distanceY=$distanceY")
        var result: Boolean = false
        val width = width
        val height = height
        if (width <= 0 || height <= 0) {
            return false
        }
        if (e1 != null && e2 != null) {
            // The behavior is chosen from the total displacement since the down event, not from
            // the latest delta. Equal horizontal and vertical movement counts as progress, and a
            // start exactly at half width counts as brightness.
            if (mFingerBehavior < 0) {
                distance = 0f
                val dX = e2!!.x - e1!!.x
                val dY = e2!!.y - e1!!.y

                mFingerBehavior = if (Math.abs(dX) >= Math.abs(dY)) {
                    FINGER_BEHAVIOR_PROGRESS
                } else if (e1.x <= width / 2.0f) {
                    FINGER_BEHAVIOR_BRIGHTNESS
                } else {
                    FINGER_BEHAVIOR_VOLUME
                }
            }
            when (mFingerBehavior) {
                FINGER_BEHAVIOR_PROGRESS -> {
                    distance += distanceX
                    // distanceX is the last x minus the current x, so dragging right makes
                    // distance negative, and negating it gives a forward offset. One full view
                    // width equals 480000 ms: with width 1080, a 270 px drag to the right gives
                    // 120000 ms.
                    updateProgress(-(distance / width * 480000).toLong())
                }
                FINGER_BEHAVIOR_BRIGHTNESS -> {
                    // Pixels per brightness level, spread over two thirds of the height and never
                    // below 1; a height of 1920 gives 1280 / 255 = 5.
                    val step = (height * (2 / 3f) / mMaxBrightness).toInt().coerceAtLeast(1)
                    distance += distanceY
                    // distanceY is positive when the finger moves up, so dragging up raises the
                    // level.
                    val update = needUpdate(step, mMaxBrightness.toInt(), mCurrentBrightness, distance)
                    if (update >= 0) {
                        try {
                            updateBrightness(update)
                            // The try also covers updateBrightness, which casts the context to
                            // Activity. When it throws, distance is not reduced.
                            distance %= step
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }

                }
                FINGER_BEHAVIOR_VOLUME -> {
                    // For example, a height of 1920 and a maximum volume of 15 give 85 px per
                    // volume step.
                    val step = (height * (2 / 3f) / mMaxVolume).toInt()
                    distance += distanceY
                    val update = needUpdate(step, mMaxVolume, mCurrentVolume, distance)
                    if (update >= 0) {
                        updateVolume(update)
                        distance %= step
                    }
                }
            }
            result = true
        } else {
            result = false
        }
        return result
    }

    fun updateProgress(progress: Long) {
        controllListener?.playProgress(progress)
    }

    /**
     * Changes only this window's brightness, not the system setting, and requires the context to
     * be an Activity.
     */
    fun updateBrightness(progress: Int) {
        val window = (context as Activity).window
        val attrs = window.attributes
        attrs.screenBrightness = progress / mMaxBrightness
        window.attributes = attrs
        Logd("updateBrightness mCurrentBrightness = $mCurrentBrightness progress=$progress screen=" + attrs + ".screenBrightness")
        controllListener?.brightness(progress, mMaxBrightness.toInt())
        mCurrentBrightness = progress
    }

    fun updateVolume(progress: Int) {
        Logd("updateVolume progress=$progress")
        // Flag 0 keeps the system volume panel hidden; the overlay shows the level instead.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
        controllListener?.volume(progress, mMaxVolume)
        mCurrentVolume = progress
    }


    /**
     * min is the number of pixels per step. Returns -1 until the distance exceeds one step;
     * otherwise it returns current plus whole steps, floored at 0 and capped at max. With step 5
     * and current 100, a distance of 23 gives 104 and onScroll keeps the remaining 3 px; a
     * distance of -600 gives 0.
     */
    private fun needUpdate(min: Int, max: Int, current: Int, distance: Float): Int {
        var res = max;
        Logd("min=$min max=$max distance=$distance current=$current")
        if (Math.abs(distance) > min) {
            var target = (distance / min).toInt() + current;
            if (target <= 0) {
                target = 0;
            }
            if (target < max) {
                res = target;
            }
        } else {
            res = -1;
        }

        return res;
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        var handled = false
        // On a pointer-up, the lifting finger is left out of the focal average, so the divisor
        // drops by one.
        val pointerUp = action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_POINTER_UP
        val skipIndex = if (pointerUp) ev.actionIndex else -1

        // Determine focal point
        var sumX = 0f
        var sumY = 0f
        val count = ev.pointerCount
        for (i in 0 until count) {
            if (skipIndex == i) continue
            sumX += ev.getX(i)
            sumY += ev.getY(i)
        }
        val div = if (pointerUp) count - 1 else count
        val focusX = sumX / div
        val focusY = sumY / div
        // Pointer down and pointer up move the reference focus to the new focal point, so a change
        // in finger count does not register as a scroll. A second finger also rules out a tap.
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                mLastFocusX = focusX
                mDownFocusX = mLastFocusX
                mLastFocusY = focusY
                mDownFocusY = mLastFocusY
                cancelTaps()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                mLastFocusX = focusX
                mDownFocusX = mLastFocusX
                mLastFocusY = focusY
                mDownFocusY = mLastFocusY
            }
            MotionEvent.ACTION_DOWN -> {
                mLastFocusX = focusX
                mDownFocusX = mLastFocusX
                mLastFocusY = focusY
                mDownFocusY = mLastFocusY
                // Keeps a copy of the down event to pass as e1 to onScroll, recycling the previous
                // copy first.
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent!!.recycle()
                }
                mCurrentDownEvent = MotionEvent.obtain(ev)
                mAlwaysInTapRegion = true
                mAlwaysInBiggerTapRegion = true
                mStillDown = true
                mDeferConfirmSingleTap = false
                handled = handled or onDown(ev)
                // Keeps parent views from intercepting the gesture.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val scrollX = mLastFocusX - focusX
                val scrollY = mLastFocusY - focusY
                // Moves inside the touch-slop circle are ignored. The first scroll outside it
                // carries the whole drag since the down, and later moves need at least 1 px on
                // either axis.
                if (mAlwaysInTapRegion) {
                    val deltaX = (focusX - mDownFocusX).toInt()
                    val deltaY = (focusY - mDownFocusY).toInt()
                    val distance = deltaX * deltaX + deltaY * deltaY
                    if (distance > mTouchSlopSquare) {
                        handled = onScroll(mCurrentDownEvent, ev, scrollX, scrollY)
                        mLastFocusX = focusX
                        mLastFocusY = focusY
                        mAlwaysInTapRegion = false
                    }
                } else if (Math.abs(scrollX) >= 1.0F || Math.abs(scrollY) >= 1.0F) {
                    handled = onScroll(mCurrentDownEvent, ev, scrollX, scrollY)
                    mLastFocusX = focusX
                    mLastFocusY = focusY
                }
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                mStillDown = false
                val currentUpEvent = MotionEvent.obtain(ev)
                if (mAlwaysInTapRegion && !mIgnoreNextUpEvent) {
                    // onSingleTapUp returns false, so a tap leaves handled false and is left to
                    // PlayerView's own handling.
                    handled = onSingleTapUp(ev)
                }
                if (mPreviousUpEvent != null) {
                    mPreviousUpEvent!!.recycle()
                }
                mPreviousUpEvent = currentUpEvent
                mDeferConfirmSingleTap = false
                mIgnoreNextUpEvent = false
                onUp(ev)
            }
            // Unlike ACTION_UP, this calls neither onUp nor the listener, so no seek is sent.
            MotionEvent.ACTION_CANCEL -> cancel()
        }
        // PlayerView still receives every event, so its own touch handling runs alongside the
        // gestures.
        return handled or super.onTouchEvent(ev)
    }

    private fun cancelTaps() {
        mAlwaysInTapRegion = false
        mAlwaysInBiggerTapRegion = false
        mDeferConfirmSingleTap = false
        mIgnoreNextUpEvent = false
    }

    private fun cancel() {
        mStillDown = false
        mAlwaysInTapRegion = false
        mAlwaysInBiggerTapRegion = false
        mDeferConfirmSingleTap = false
        mIgnoreNextUpEvent = false
    }

    fun Logd(msg: String) {
    }

    /**
     * volume and brightness pass the new level and its maximum. playProgress passes the preview
     * offset in milliseconds during a drag, seek passes the final offset when the finger lifts,
     * and fingerUp follows every ACTION_UP.
     */
    interface OnCustomPlayListener {
        fun volume(progress: Int, max: Int)
        fun playProgress(progress: Long)
        fun brightness(progress: Int, max: Int)
        fun seek(progress: Long)
        fun fingerUp()
    }

    var controllListener: OnCustomPlayListener? = null
}
