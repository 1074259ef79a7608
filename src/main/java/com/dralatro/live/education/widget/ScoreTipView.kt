/*
 * Lays out one centered row of buttons built from assess tags, and passes a tapped tag's name to
 * `listener`. Each call to `setAssessTags` rebuilds the row from scratch.
 */
package com.dralatro.live.education.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.module.room.assess.data.AssessTag
import org.jetbrains.anko.margin
import org.jetbrains.anko.textColor

class ScoreTipView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Only the first six positions in the list are looked at, and tags with empty names are
     * skipped, so fewer than six buttons may appear.
     */
    fun setAssessTags(tags: List<AssessTag>) {
        removeAllViews()
        tags.forEachIndexed { index, assessTag ->
            if (index < 6) {
                if (assessTag.name.isNotEmpty()) {
                    addView(addTagButton(assessTag))
                }
            }
        }
    }

    @SuppressLint("ResourceType")
    private fun addTagButton(tag: AssessTag): Button {
        val colorStateList = context.resources.getColorStateList(R.color.bg_live_text_color)
        return Button(context).apply {
            // The tag id becomes the view id, so tags with the same id produce buttons with the
            // same view id.
            id = tag.tag_id
            textSize = 16f
            //设置按钮背景
            background = ContextCompat.getDrawable(context, R.drawable.bg_live_btn)
            //设置按钮的内容
            text = tag.name
            //设置子控件布局params
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { margin = 8.dp2Px(context) }
            // These fixed sizes replace the wrap_content values set above: 110 by 38 dp scaled by
            // the app density, so density 3 gives 330 by 114 px.
            layoutParams.width = (110 * EducationApplication.density).toInt()
            layoutParams.height = (38 * EducationApplication.density).toInt()
            //设置子控件的内部边距
            setPadding(0, 0, 0, 0)
            gravity = Gravity.CENTER
            //设置按钮TextColor
            textColor = R.color.bg_live_text_color
            //设置按钮TextColor
            setTextColor(colorStateList)
            // `listener` is read at tap time, so it can be set after the buttons are built.
            setOnClickListener {
                listener?.onClickAssessTag(tag.name)
            }
        }
    }

    var listener: AssessTagListener? = null

    interface AssessTagListener {

        fun onClickAssessTag(tag: String)

    }
}
