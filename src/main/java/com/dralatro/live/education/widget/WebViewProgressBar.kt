/*
 * Draws a bar whose filled width grows from the left edge toward a given percent of the view's
 * width. It then keeps growing to the full width and hides itself. setProgress stores the percent
 * and starts one reused FlingRunnable. The runnable turns the percent into a target pixel width
 * and reposts itself about every 10 ms, widening progressWidth each tick. Each tick calls
 * invalidate, so onDraw paints the drawable from 0 to progressWidth. At full width, endFling sets
 * the view to GONE.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

class WebViewProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var drawable: Drawable? = ColorDrawable(0xff4FD922.toInt())
    private var mFlingRunnable: FlingRunnable? = null

    /**
     * Values outside 0..100 are ignored. Removing pending callbacks first keeps only one chain of
     * posts running when progress updates arrive quickly.
     */
    fun setProgress(progress: Int) {
        if (progress < 0 || progress > 100) {
            return
        }
        this.progress = progress
        if (mFlingRunnable == null) {
            mFlingRunnable = FlingRunnable()
        } else {
            removeCallbacks(mFlingRunnable)
        }
        mFlingRunnable?.startFling()
    }

    private var progress = 0

    fun getProgress(): Int {
        return progress
    }

    private var progressWidth = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawable?.setBounds(0, 0, progressWidth, height)
        drawable?.draw(canvas)

    }

    inner class FlingRunnable : Runnable {

        var targetWidth = 0
        var speed = 1

        /**
         * A GONE bar reappears from zero width. A bar already wider than the new target snaps back
         * to it.
         */
        fun startFling() {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
                progressWidth = 0
            }

            targetWidth = width * progress / 100

            if (progressWidth > targetWidth)
                progressWidth = targetWidth

            this@WebViewProgressBar.postOnAnimation(this)
        }

        fun endFling() {
            progressWidth = width
            visibility = View.GONE

            this@WebViewProgressBar.removeCallbacks(this)
        }

        /**
         * A zero width stops the chain without reposting, until the next setProgress.
         */
        override fun run() {
            try {
                if (this@WebViewProgressBar.width == 0)
                    return

                //慢动画效果
                if (progressWidth < targetWidth) {
                    speed++
                } else {
                    speed = 1
                }
                progressWidth += speed
                progress = 100 * progressWidth / width

                if (progressWidth < width) {
                    invalidate()
                    this@WebViewProgressBar.postOnAnimationDelayed(this, 10);
                } else {
                    endFling()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }
}
