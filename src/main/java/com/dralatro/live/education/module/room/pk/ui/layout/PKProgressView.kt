/*
 * A bar that compares the user's activity with the opponent's on a 0–500 scale, where 250 means a
 * tie. It also shows a matching tip in a popup anchored to the tv_myself view. The popup is
 * created in onFinishInflate. If updateActivity runs before that, the bar still updates but no tip
 * is shown.
 */
package com.dralatro.live.education.module.room.pk.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R

import kotlin.math.abs

class PKProgressView(context: Context?, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private var mTipWindow: PKProgressTipPopWindow? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The popup is created only after the children are inflated, because the ?. call below
        // skips a null window.
        mTipWindow = PKProgressTipPopWindow(context)
    }

    /**
     * 0－500（50增长）
     */
    fun updateActivity(myself: Int, opponent: Int) {
        val activityCount = myself - opponent
        // Every non-zero gap moves the bar at least one 50-point step, rounded up. A gap of 30
        // gives 1 step, 50 gives 1, 100 gives 2, and 120 gives 3.
        var count = when {
            activityCount == 0 -> 0
            abs(activityCount) == 50 -> 1
            else -> (abs(activityCount) + 49) / 50
        }
        // The step count is turned into a bar position measured from the centre 250. A gap of -120
        // gives 3 steps, which becomes 250 - 150 = 100.
        count = when {
            activityCount == 0 -> 250
            activityCount < 0 -> 250 - 50 * count
            else -> 250 + 50 * count
        }

        val progress = findViewById<ProgressBar>(R.id.view_progress)
        progress.max = 500
        // The bar is clamped to 30..470, so it never looks fully empty or full. A gap of 300 gives
        // 6 steps, which becomes 550 and then 470.
        progress.progress = when {
            count <= 0 -> 30
            count >= 500 -> 470
            else -> count
        }

        val tip = when {
            activityCount > 0 -> "恭喜，活跃度领先"
            activityCount == 0 -> "旗鼓相当嘛，加油"
            else -> "很遗憾，活跃度落后"
        }

        mTipWindow?.showPopupWindow(findViewById<TextView>(R.id.tv_myself),tip)
    }
}
