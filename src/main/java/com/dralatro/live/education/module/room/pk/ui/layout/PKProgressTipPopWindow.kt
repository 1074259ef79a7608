/*
 * A popup that shows a short text tip below an anchor view and closes itself five seconds later.
 * The constructor inflates the layout, sizes the window to its content and keeps the text view.
 * Each showPopupWindow call sets the text and shows the window, unless it is already showing or
 * the anchor sits at x 0. Every call that shows the window posts its own delayed dismiss.
 */
package com.dralatro.live.education.module.room.pk.ui.layout

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R

class PKProgressTipPopWindow(context: Context) : PopupWindow(context) {

    private var tv_tip: TextView? = null

    init {
        val inflater = LayoutInflater.from(context)
        val roomView = inflater.inflate(R.layout.window_pk_progress, null)
        contentView = roomView

        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_face_tip))
        this.tv_tip = roomView.findViewById<View>(R.id.tv_face_tip) as TextView
    }

    fun showPopupWindow(parent: View, text: String = "上课要认真哦!") {
        try {
            if (isShowing) {
                return
            }
            // An anchor whose x is exactly 0 makes the call return without showing anything.
            if (parent.getX() == 0f) {
                return
            }
            if (tv_tip != null) {
                tv_tip!!.text = text
            }
            // The horizontal offset is 50 scaled by the app density, so a density of 2 shifts the
            // popup 100 pixels to the left of the anchor.
            this.showAsDropDown(parent, (-50 * EducationApplication.density).toInt(), 0)
            // Hide the tip automatically after five seconds
            Handler().postDelayed({
                // The window may already be closed by an outside touch, so it is only dismissed if
                // it is still showing.
                if (isShowing) {
                    dismiss()
                }
            }, 5000)
        } catch (e: java.lang.Exception) {
            // Any failure while showing is only printed, and the caller never sees it.
            e.printStackTrace()
        }
    }

}
