/*
 * A floating ball that adds itself directly to the WindowManager as an overlay, showing activity
 * progress through an inner water-wave ball and a tip label. The constructor inflates the layout,
 * attaches the view to the window and places it. After that, touches on the inner ball drag the
 * window, a short tap toggles the tip, and every release slides the ball back to its resting x on
 * mHandler. The host starts and stops the wave with onResume and onPause, pushes values with
 * setActivity, and must call onRelease to detach the view.
 */
package com.dralatro.live.education.module.room.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import kotlin.math.abs

class ActivityBallView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    View.OnTouchListener {

    private var lastX: Float = 0.0f
    private var lastY: Float = 0.0f
    private var paramX: Int = 0
    private var paramY: Int = 0
    private var startX = 0
    private var startY = 0
    private var endX = 0
    private var endY = 0

    /**
     * Ball size of 98 dp in pixels, used to centre the window horizontally and to derive mBorderX.
     */
    private val size = (98 * EducationApplication.density).toInt()

    private val mWindowManager: WindowManager
    private val params = WindowManager.LayoutParams()
    /**
     * Runs the slide-back steps, and onRelease clears its queue. It is created while the
     * constructor runs, so its callbacks run on that thread's looper.
     */
    private val mHandler = Handler()

    private var mParentWidth = 0
    private var mParentHeight = 0

    /**
     * mBorderX is the resting x that every slide ends on, and mBorderY caps how far y may be
     * dragged above or below zero.
     */
    private var mBorderX = 0
    private var mBorderY = 0

    init {
        View.inflate(context, R.layout.layout_activity_ball, this)
        findViewById<WaterWaveBallView>(R.id.view_water_ball).setOnTouchListener(this)
        // A null context makes this cast throw, so the view needs a real context even though the
        // parameter is nullable.
        mWindowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        params.apply {
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // The view is attached at the default position first. x and y are computed below and
        // applied with updateViewLayout.
        mWindowManager.addView(this, params)
        val dm = context!!.resources.displayMetrics
        mParentWidth = dm.widthPixels
        mParentHeight = dm.heightPixels
        // Example: a width of 1080 px at density 3 gives size 294, so x = 540 - 147 = 393. That
        // equals mBorderX, so the ball starts at its resting x.
        params.x = mParentWidth / 2 - size / 2
        // The upward offset is larger on devices whose model name contains "C20".
        params.y = if (Build.MODEL.contains("C20")) {
            (-350 * EducationApplication.density).toInt()
        } else {
            (-270 * EducationApplication.density).toInt()
        }
        mWindowManager.updateViewLayout(this, params)
        mBorderX = mParentWidth / 2 - size / 2
        mBorderY = mParentHeight / 2

    }

    companion object {
        var VIEW_WIDTH = 316
    }

    /**
     * This listener is registered only on the inner water ball. It returns true, so every event
     * from that ball is consumed here.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            // Stores the press point and the window position at press time. Moves are measured
            // from these, not from the previous move, so rounding does not build up.
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                paramX = params.x
                paramY = params.y
                startX = event.rawX.toInt()
                startY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx: Float = event.rawX - lastX
                val dy: Float = event.rawY - lastY
                val iParamY = (paramY + dy).toInt()

                // A move whose y would leave [-mBorderY, mBorderY] is dropped entirely, including
                // its x change. x itself has no limit.
                if (iParamY >= -mBorderY && iParamY <= mBorderY) {
                    params.x = (paramX + dx).toInt()
                    params.y = (paramY + dy).toInt()
                    mWindowManager.updateViewLayout(this, params)
                }
            }
            MotionEvent.ACTION_UP -> {
                endX = event.rawX.toInt()
                endY = event.rawY.toInt()
                // Less than 10 px of travel on both axes counts as a tap, which toggles the tip
                // between VISIBLE and INVISIBLE. Taps and drags both then slide back.
                if (abs(startX - endX) < 10 && (abs(startY - endY) < 10)) {
                    val leftView = findViewById<TextView>(R.id.tv_left)
                    if (leftView.visibility == View.VISIBLE) {
                        findViewById<TextView>(R.id.tv_left).visibility = View.INVISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                    }
                }
                layoutToRight(params.x)
            }
        }
        return true
    }

    /**
     * Every 10 ms this adds 80 dp to x until x reaches mBorderX. Example: at density 2 with
     * mBorderX 400 and a start of 100, x goes to 260, then briefly to 420, then the next tick
     * snaps it to 400. A start already at or past mBorderX snaps after one tick.
     */
    private fun layoutToRight(paramX: Int) {
        var moveX = paramX
        mHandler.postDelayed({
            if (moveX < mBorderX) {
                moveX += (80 * EducationApplication.density).toInt()
                params.x = moveX
                mWindowManager.updateViewLayout(this, params)
                layoutToRight(moveX)
            } else {
                params.x = mBorderX
                mWindowManager.updateViewLayout(this, params)
            }
        }, 10)
    }

    /**
     * Like layoutToRight, but it steps by a raw 80 px and only while x is strictly between 0 and
     * mBorderX. An x of 0 or less snaps straight to mBorderX. It posts on a new Handler rather
     * than mHandler.
     */
    private fun layoutToRight2(paramX: Int) {
        var moveX = paramX
        Handler().postDelayed({
            if (moveX in 1..mBorderX - 1) {
                moveX += 80
                params.x = moveX
                mWindowManager.updateViewLayout(this, params)
                layoutToRight2(moveX)
            } else {
                params.x = mBorderX
                mWindowManager.updateViewLayout(this, params)
            }
        }, 10)
    }

    /**
     * Mirror of layoutToRight2: it steps x down by 80 px while x is strictly between -mBorderX and
     * 0, and otherwise snaps to -mBorderX.
     */
    private fun layoutToLeft2(paramX: Int) {
        var moveX = paramX
        Handler().postDelayed({
            if (moveX in (-mBorderX + 1)..-1) {
                moveX -= 80
                params.x = moveX
                mWindowManager.updateViewLayout(this, params)
                layoutToLeft2(moveX)
            } else {
                params.x = -mBorderX
                mWindowManager.updateViewLayout(this, params)
            }
        }, 10)
    }

    fun onResume() {
        startWave()
    }

    fun onPause() {
        stopWave()
    }

    /**
     * Clears pending slide steps before detaching, so no queued step on mHandler calls
     * updateViewLayout on the removed view.
     */
    fun onRelease() {
        mHandler.removeCallbacksAndMessages(null)
        mWindowManager.removeView(this)
    }

    @SuppressLint("SetTextI18n")
    fun setActivity(baseActivity: Int = 0, userActivity: Int = 0) {
        // Shows the ball again if it was hidden, then passes both values to the water ball.
        if (visibility != View.VISIBLE) visibility = View.VISIBLE
        findViewById<WaterWaveBallView>(R.id.view_water_ball)?.setActivity(baseActivity, userActivity)
        // At or above baseActivity, the tip uses the high background. Below it, the tip shows the
        // gap: for example, base 50 and user 30 gives 20.
        if (userActivity >= baseActivity) {
            findViewById<TextView>(R.id.tv_left).text = "很大概率收到连麦邀请"
            findViewById<TextView>(R.id.tv_left).setBackgroundResource(R.drawable.bg_activity_tip_heigh_left)
        } else {
            findViewById<TextView>(R.id.tv_left).text = "距离收到连麦邀请，还差 ${(baseActivity - userActivity)} 点活跃度"
            findViewById<TextView>(R.id.tv_left).setBackgroundResource(R.drawable.bg_activity_tip_low_left)
        }
    }

    private fun startWave() {
        findViewById<WaterWaveBallView>(R.id.view_water_ball)?.startWave()
    }

    private fun stopWave() {
        findViewById<WaterWaveBallView>(R.id.view_water_ball)?.stopWave()
    }

}
