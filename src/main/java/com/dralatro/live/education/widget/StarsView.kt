/*
 * Builds a row of five star buttons whose selected state marks the lit stars. A tap sets how many
 * are lit and reports to the listener. lightupStarsNum reads and writes the buttons directly, and
 * enable blocks taps without changing what is shown.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.sdk25.coroutines.onClick

class StarsView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    companion object {
        var STARS_NUM = 5
            private set
    }

    interface OnStartChangedListener {
        fun onStartChanged()
    }

    var listener: OnStartChangedListener? = null

    private val starCheckBoxes = ArrayList<ImageButton>()

    /**
     * 点亮的星星数
     */
    var lightupStarsNum: Int = 10
        get() {
            // The count comes from the buttons' selected states, not from the stored field. So
            // setting 8 reads back 4, and a new view reads 5 because every star starts selected.
            return starCheckBoxes.filter { it.isSelected }.size
        }
        set(value) {
            // The value is halved, so 7 lights 3 stars, and any value of 10 or more lights all
            // five.
            val i = value / 2
            starCheckBoxes.forEachIndexed { index, imageButton ->
                imageButton.isSelected = index < i
            }
            field = value
        }

    var enable = true

    init {

        backgroundColor = Color.TRANSPARENT

        // ListSelector resource
        val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless))
        // Falls back to 0, meaning no background, if the theme lacks the attribute.
        val selectorResId = typedArray.getResourceId(0, 0)
        typedArray.recycle()

        linearLayout {

            for (i in 0 until STARS_NUM) {

                imageButton {

                    setImageResource(R.drawable.cb_star)

                    backgroundResource = selectorResId
                    isSelected = true
                    onClick {
                        starCheckedChange(i)
                    }
                }.lparams(30.dp2Px(context), 30.dp2Px(context)) {
                    minimumWidth = 0
                    minimumHeight = 0
                    marginStart = 2.dp2Px(context)
                    marginEnd = 2.dp2Px(context)
                }.apply {
                    starCheckBoxes.add(this)
                }
            }

        }

    }

    internal fun starCheckedChange(index: Int) {

        if (!enable) return

        // A tap lights every star before the tapped one, clears every star after it and toggles
        // the tapped one. Tapping the third of five lit stars therefore leaves two lit.
        starCheckBoxes.forEachIndexed { position, imageButton ->
            if (index == position) {
                imageButton.isSelected = !imageButton.isSelected
            } else {
                imageButton.isSelected = position <= index
            }
        }

        listener?.onStartChanged()
    }
}
