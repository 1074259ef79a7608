package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px

class AnswerShellItemDecoration(private val context: Context,
                                private val upItemHeight: Int,
                                private val downItemHeight: Int): RecyclerView.ItemDecoration() {

    /**
     * These are color resource ids, not color values; onDrawOver resolves them through
     * ContextCompat each time it draws.
     */
    private val DIVIDER_COLOR_UP = R.color.bg_item_answer_shell_separator_up
    private val DIVIDER_COLOR_DOWN = R.color.bg_item_answer_shell_separator_down
    private val LUSTER_COLOR_RES = R.color.bg_item_answer_shell_luster

    /**
     * 绘制分隔线
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // A new Paint is built on every draw pass and reused for all lines in that pass.
        val paint = Paint()
        paint.isAntiAlias = true
        //画笔宽度
        paint.strokeWidth = 1f
        //分割线的起点坐标y
        val paddingTop = parent.paddingTop.toFloat()
        //分割线的起点坐标x
        var startCoorX = 0f
        //获取子View
        (0 until parent.childCount).map { parent.getChildAt(it) }.forEachIndexed { index, childView ->
            startCoorX += childView.width
            // The last visible child gets no separator, so n children give n-1 separators.
            if (index != parent.childCount - 1) {
                //画贝壳分割线
                //左上
                c.drawLine(startCoorX, paddingTop, startCoorX + 1.dp2Px(context),
                    paddingTop + upItemHeight,
                    paint.apply {
                        // apply runs before drawLine receives the paint, so each line is drawn in
                        // the color set just for it. Each line ends 1dp further right than it
                        // starts, so it leans slightly over its height.
                        color = ContextCompat.getColor(context, DIVIDER_COLOR_UP)
                    })
                //左下
                c.drawLine(startCoorX, paddingTop + upItemHeight + 1.dp2Px(context),
                    startCoorX + 1.dp2Px(context),
                    paddingTop + upItemHeight + 1.dp2Px(context) + downItemHeight + 1.dp2Px(context),
                    paint.apply {
                        // Worked example with paddingTop 0, upItemHeight 40, downItemHeight 30 and
                        // 1dp = 3px: the upper line runs y 0 to 40, the lower line y 43 to 76,
                        // leaving a 3px gap between the segments.
                        color = ContextCompat.getColor(context, DIVIDER_COLOR_DOWN)
                    })
                //左上贝壳luster line
                c.drawLine(startCoorX + 2.dp2Px(context), paddingTop,
                    startCoorX + 3.dp2Px(context),
                    paddingTop + upItemHeight,
                    paint.apply {
                        color = ContextCompat.getColor(context, LUSTER_COLOR_RES)
                    })
            }
        }
    }
}
