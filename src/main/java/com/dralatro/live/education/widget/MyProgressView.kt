/*
 * Places a score bubble along a horizontal track and passes a second value to a tips view.
 * setDatas turns mypercent into a pixel offset along a track my_study_tips_width wide. It then
 * shifts the bubble so the bubble stays inside the track, and stores the offset on the bubble so
 * the bubble can draw its pointer there. A negative mypercent hides the bubble.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R

class MyProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var myText: MyTextView? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_my_progress_view, this)
    }

    /**
     * Example: with a 300 px track, a 100 px reference width and mypercent 0.5, the offset is 150.
     * Neither edge case holds, so the translation is 150 - 50 = 100 and the bubble is centred on
     * 150.
     */
    fun setDatas(mypercent: Float, avgpercent: Float, myTips: String?, avgTips: String?) {
        val myMaxWidth = resources.getDimension(R.dimen.my_study_tips_width)
        val refWidth = resources.getDimension(R.dimen.my_study_scoll_width)
        myText = findViewById<View>(R.id.my_score_view) as MyTextView
        val analysisTipsView = findViewById<View>(R.id.new_analysis_tips) as NewTextTipsView
        myText?.let { myTxtView ->
            if (mypercent < 0) {
                myTxtView.visibility = INVISIBLE
            } else {
                myTxtView.visibility = VISIBLE
                val translate = myMaxWidth * mypercent
                // Near the left end the bubble sits flush left, and near the right end it is
                // pushed flush right.
                if (translate <= refWidth / 2) {
                    myTxtView.percent = translate
                    myTxtView.setTranslationX(0f)
                } else if ((1 - mypercent) * myMaxWidth <= refWidth / 2) {
                    myTxtView.percent = translate
                    myTxtView.setTranslationX(myMaxWidth - refWidth)
                } else {
                    myTxtView.percent = translate
                    myTxtView.setTranslationX(translate - refWidth / 2)
                }
                myTxtView.text = myTips
            }
        }
        analysisTipsView.setDatas(avgpercent, avgTips!!)
    }

}
