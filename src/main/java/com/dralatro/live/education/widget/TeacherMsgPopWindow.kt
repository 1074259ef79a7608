/*
 * A popup that shows styled teacher message text at 16sp and closes itself 4000 ms after it is
 * shown. Both constructors inflate window_teacher_msg through init, and setText later replaces the
 * text on the same TextView.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dralatro.live.education.R

class TeacherMsgPopWindow : PopupWindow {
    private var text: SpannableStringBuilder? = null
    private var tipView: View? = null
    private var tv_msg: TextView? = null
    constructor(ctx: Context) : super(ctx) {
        this.init(ctx, SpannableStringBuilder())
    }
    constructor(ctx: Context, text: SpannableStringBuilder) : super(ctx) {
        // init gets the text as a parameter, so the view already shows it before the field is
        // assigned.
        init(ctx, text)
        this.text = text
    }
    private fun init(context: Context, text: SpannableStringBuilder) {
        val inflater = LayoutInflater.from(context)
        tipView = inflater.inflate(R.layout.window_teacher_msg, null)
        contentView = tipView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isTouchable = true
        // The popup takes no key focus, and with outside touch off a tap outside does not close
        // it. Only the timer or an explicit dismiss call closes it.
        isFocusable = false
        isOutsideTouchable = false
        setBackgroundDrawable(null)
        animationStyle = android.R.style.Animation_Dialog
        tv_msg = if(tipView != null){
            (tipView!!.findViewById<View>(R.id.tv_teacher_msg) as TextView)
        } else{
            null
        }
        tv_msg?.textSize = 16f
        tv_msg?.text = text
    }
    fun setText(text: SpannableStringBuilder) {
        this.text = text
        tv_msg?.text = text
    }
    fun showTeacherMsgPopupWindow(parent: View) {
        // The isShowing guard prevents a second drop-down and a second 4000 ms timer while the
        // popup is visible. The timer is posted on the anchor view.
        if (!this.isShowing) {
            showAsDropDown(parent)
            parent.postDelayed({ dismiss() }, 4000)
        }
    }
    fun showAtLocationPopupWindow(parent: View) {
        // This uses the same drop-down anchoring and timed dismiss as showTeacherMsgPopupWindow.
        if (!this.isShowing) {
            showAsDropDown(parent)
            parent.postDelayed({ dismiss() }, 4000)
        }
    }
}
