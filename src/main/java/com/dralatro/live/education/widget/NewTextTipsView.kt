/*
 * Custom ConstraintLayout that inflates a progress bar with a tip label and moves the label along
 * the bar by a fraction. The three sizes are read once in init and then used by setDatas to set
 * the bar, the label colour and the label's start margin.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R

import kotlinx.android.synthetic.main.study_report_progress_view.view.*
import org.jetbrains.anko.textColor

class NewTextTipsView @JvmOverloads constructor(context: Context,
                        attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :ConstraintLayout(context,attrs,defStyleAttr) {
    /**
     * Bar width in pixels as a float, so a fraction times it gives the label's start offset.
     */
    val total:Float
    val margin:Int
    val margin_right:Int

    init {
        total = context.resources.getDimension(R.dimen.my_study_tips_width)
        margin = context.resources.getDimensionPixelSize(R.dimen.my_study_tips_margin)
        margin_right = context.resources.getDimensionPixelSize(R.dimen.my_study_tips_margin_right)
        View.inflate(context,R.layout.study_report_progress_view,this)
    }

    fun setDatas(myPercent:Float,myTips:String){
        var percent = 0
        var left = 0

        left_tip.textColor = Color.parseColor("#00dd66")
        // Above 0.1 the label ends margin_right before the fill edge and turns white; e.g. 0.5
        // with total 300 gives progress 50 and offset 150 - margin_right.
        if(myPercent > 0.1f){
            percent = (100*myPercent).toInt()
            left = (myPercent*total - margin_right).toInt()
            left_tip.textColor = Color.WHITE
        }else if(myPercent > 0){
            percent = (100*myPercent).toInt()
            left = (myPercent*total + margin).toInt()
        }else if(myPercent <= 0){
            left = margin
        }

        left_tip.text = myTips
        my_progress_bar.progress = percent
        // Fresh params on each call replace earlier ones; startToStart 0 anchors the label to the
        // parent's start, so marginStart counts from there.
        val params =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.marginStart = left
        params.startToStart = 0
        left_tip.layoutParams = params

    }
}
