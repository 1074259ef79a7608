/*
 * Builds a compound button from the button_enter layout and shows a label and icon picked by the
 * integer type. Setting type stores the value, then for REPLAY, HOMEWORK, REPORT or HANDOUT it
 * writes the type_name text and the type_image background. Any other value leaves the current
 * label and icon as they are. The layout is inflated in the constructor, so the setters can find
 * its child views only after construction.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralatro.live.education.R
import com.dralatro.live.education.util.setOnclickAnimation
import org.jetbrains.anko.backgroundResource

class FunctionButton : RelativeLayout {


    /**
     * Starts at -1, which matches no case, so a new button shows the layout's defaults until type
     * is assigned. Assigning the same value again reapplies the text and icon.
     */
    var type = -1
        set(value) {
            field = value
            when (type) {
                REPLAY -> {
                    setReplay()
                }
                HOMEWORK -> {
                    setHomeWork()
                }
                REPORT -> {
                    setReport()
                }

                HANDOUT -> {
                    setHandout()
                }
                else -> {
                }
            }

        }

    /**
     * Both constructors end up here. Inflating with this as the root attaches the layout's views
     * as children, and then setOnclickAnimation is applied to the whole button.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.button_enter, this)
        setOnclickAnimation()
    }

    constructor(context: Context) : this(context, null)

    /**
     * Uses a fixed label string, while setHomeWork reads its label from string resources.
     */
    private fun setReplay() {
        val text = findViewById<TextView>(R.id.type_name)
        text.text = "课时回放"
        val botton = findViewById<ImageView>(R.id.type_image)
        // The !! throws if the inflated layout has no type_image view.
        botton!!.backgroundResource = R.drawable.bg_ic_replay

    }

    private fun setHomeWork() {
        val text = findViewById<TextView>(R.id.type_name)
        text.text = context.resources.getString(R.string.homework)
        val botton = findViewById<ImageView>(R.id.type_image)
        botton!!.backgroundResource = R.drawable.bg_ic_homework
    }

    private fun setReport() {
        val text = findViewById<TextView>(R.id.type_name)
        text.text = "学习报告"
        val botton = findViewById<ImageView>(R.id.type_image)
        botton!!.backgroundResource = R.drawable.bg_ic_report
    }

    private fun setHandout() {
        val text = findViewById<TextView>(R.id.type_name)
        text.text = "课时讲义"
        val botton = findViewById<ImageView>(R.id.type_image)
        botton!!.backgroundResource = R.drawable.bg_ic_handout


    }


    /**
     * REPLAY through HANDOUT are the only values the type setter acts on.
     */
    companion object {
        const val REPLAY = 0
        const val HOMEWORK = 1
        const val REPORT = 2
        const val HANDOUT = 3

        const val TYPE_PREVIEW = "replay_preview"
        const val TYPE_REPLAY = "replay"
        const val TYPE_HOMEWORK = "homework"
        const val TYPE_REPORT = "report"
        const val TYPE_HANDOUT = "hand_out"
    }

}
