/*
 * Shows a tip bubble popup below an anchor view. Both constructors go through init, which inflates
 * the layout, sizes the popup to its content and sets its background and animation. init also puts
 * the text into the label. A tap on the background image or outside the popup dismisses it.
 * setText updates the stored text and the label while the popup exists.
 */
package com.dralatro.live.education.widget.face

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dralatro.live.education.R

class FaceTipPopWindow : PopupWindow {
    private var tipView: View? = null//弹窗视图
    private var bg_face_tip: ImageView? = null
    private var iv_tip_close: ImageView? = null
    private var tv_tip: TextView? = null
    private var text: String = ""

    constructor(ctx: Context) : super(ctx) {
        init(ctx, "")
    }

    /**
     * The text reaches the label through init. The field is assigned afterwards, only to keep it
     * in step.
     */
    constructor(ctx: Context, text: String) : super(ctx) {
        init(ctx, text)
        this.text = text
    }

    private fun init(context: Context, text: String) {
        //加载布局
        val inflater = LayoutInflater.from(context)
        tipView = inflater.inflate(R.layout.window_face_tip, null)
        //设置view
        this.contentView = tipView
        //设置弹窗的宽度和高度
        this.width = WindowManager.LayoutParams.WRAP_CONTENT//宽度
        this.height = WindowManager.LayoutParams.WRAP_CONTENT//高度
        //设置弹窗可触摸
        this.isOutsideTouchable = true//设置点击外部消失
        //设置弹窗背景
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_face_tip))
        //设置进出动画
        this.animationStyle = android.R.style.Animation_Dialog

        //各种点击事件
        bg_face_tip = tipView?.findViewById(R.id.bg_face_tip)
        tv_tip = tipView?.findViewById(R.id.tv_face_tip)
        // The whole background image acts as a dismiss target.
        bg_face_tip?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
        tv_tip?.text = text
    }

    /**
     * 设置提示文案
     */
    fun setText(text: String) {
        this.text = text
        // If the layout lacks the label, only the field changes.
        tv_tip?.text = text
    }

    /**
     * The isShowing check prevents a second show on a popup that is already open.
     */
    fun showPopupWindow(parent: View) {
        //下面的方法是说让popWindow在parent的正下方显示y的偏移为0
        if (!this.isShowing) {
            showAsDropDown(parent)
        }
    }
}
