/*
 * A ConstraintLayout showing one dot image per page, chained horizontally and centred.
 * seletedIndex marks one dot selected so its drawable can show that state. Setting indicatorsCount
 * rebuilds every dot unselected, so set the count before seletedIndex. onMeasure ignores the
 * parent's limits and sizes the view from dp constants.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px

/**
 * 引导指示器
 */

class ViewPagerIndicator @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
) : ConstraintLayout(context, attributeSet) {

    /**
     * The setters are private and nothing shown changes these values, so they act as constants.
     */
    companion object {
        var INDICATOR_ID = 12000
            private set

        var INDICATOR_SIZE = 6
            private set

        var INDICATOR_PADDING = 20
            private set
    }

    /**
     * Inside the outer class this name resolves to the nested ImageView, so the indicators list
     * and the constructor call in indicatorsCount create dots, not new containers.
     */
    class ViewPagerIndicator(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) :
        ImageView(context, attributeSet, defStyleAttr) {
        init {
            setImageResource(R.drawable.icon_view_pager_indicator)
        }

        constructor(context: Context) : this(context, null, 0)
    }

    private val indicators = ArrayList<ViewPagerIndicator>()

    /**
     * A value outside 0 until count leaves every dot unselected, but it is still stored.
     */
    var seletedIndex = 0
        set(value) {
            field = value
            indicators.forEachIndexed { index, view ->
                view.isSelected = index == value
            }
        }

    var indicatorsCount = 0
        set(value) {
            field = value
            indicators.forEach { removeView(it) }
            indicators.clear()
            // A count of zero or less gives an empty range, so no dots are added.
            for (i in 1..value) {
                val indicator = ViewPagerIndicator(context)
                // Each dot needs a distinct id for its neighbours' constraints. Three dots get
                // 12001, 12002 and 12003.
                indicator.id = INDICATOR_ID + i
                indicator.isSelected = false
                indicators.add(indicator)
            }
            // Each dot ties its start to the previous dot's end and its end to the next dot's
            // start, where -1 means unset. The first dot ties to the parent start and carries
            // CHAIN_PACKED, and the last ties to the parent end. A single dot ties to both sides.
            indicators.forEachIndexed { index, view ->
                val prev = indicators.getOrNull(index - 1)
                val next = indicators.getOrNull(index + 1)
                view.layoutParams = LayoutParams(-2, -2).also {
                    it.horizontalChainStyle = if (prev == null) LayoutParams.CHAIN_PACKED else -1
                    it.startToStart = if (prev == null) LayoutParams.PARENT_ID else -1
                    it.startToEnd = prev?.id ?: -1
                    it.endToEnd = if (next == null) LayoutParams.PARENT_ID else -1
                    it.endToStart = next?.id ?: -1
                    it.topToTop = LayoutParams.PARENT_ID
                    it.bottomToBottom = LayoutParams.PARENT_ID
                    // 10dp on each side leaves 20dp between neighbours, the same as
                    // INDICATOR_PADDING in onMeasure.
                    it.marginStart = 10.dp2Px(view.context)
                    it.marginEnd = 10.dp2Px(view.context)
                }
                addView(view)
            }
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With 3 dots and no padding: 3 × 6dp + 2 × 20dp = 58dp wide and 6dp tall. coerceAtLeast
        // keeps a zero count from subtracting one gap.
        val totalWidth = INDICATOR_SIZE.dp2Px(context) * indicatorsCount +
                INDICATOR_PADDING.dp2Px(context) * (indicatorsCount - 1).coerceAtLeast(0) +
                paddingStart + paddingEnd
        val totalHeight = INDICATOR_SIZE.dp2Px(context) + paddingTop + paddingBottom
        setMeasuredDimension(totalWidth, totalHeight)
    }

}
