/*
 * Blocking dialog that offers a course exchange when showDialog gets an outdated flag of 1, and a
 * sign-up otherwise. showDialog stores the flag and sets the texts, and the confirm button later
 * reads it to raise the matching RefreshUtil flag. Any dismissal finishes the host Activity.
 */
package com.dralatro.live.education.module.replay

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI
import com.dralatro.live.education.util.RefreshUtil

class VideoFiveLimitDialog private constructor(private val mBuilder: Builder, @StyleRes private val style: Int) : Dialog(mBuilder.context, style) {

    /**
     * Stays -1 until showDialog runs; only 1 selects the exchange path, and any other value
     * selects the sign-up path.
     */
    private var mCourseOutDate = -1

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_video_five_limit)
        // The back key and outside touches cannot close it, so one of the two buttons must be
        // used.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnDismissListener {
            (mBuilder.context as? Activity)?.finish()
        }
        findViewById<Button>(R.id.btn_know).setOnClickListener {
            if (mCourseOutDate == 1) {
                // Set before dismiss, whose listener finishes the Activity.
                RefreshUtil.showCourseExchange = true
            } else {
                RefreshUtil.showCourseSign = true
            }
            dismiss()
        }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun showDialog(isOutDate: Int) {
        // Calls made while the dialog is visible are ignored, so the earlier flag and texts stay
        // in place.
        if (!isShowing) {
            mCourseOutDate = isOutDate
            if (mCourseOutDate == 1) {
                findViewById<TextView>(R.id.tv_tip).text = "兑换课程可观看全部内容哦～"
                findViewById<Button>(R.id.btn_know).text = "去兑换"
            } else {
                findViewById<TextView>(R.id.tv_tip).text = "报名课程可观看全部内容哦～"
                findViewById<Button>(R.id.btn_know).text = "去报名"
            }
            window?.hideSystemUI()
            show()
        }
    }

    class Builder(val context: Context, val courseId: String) {
        fun build(@StyleRes style: Int = R.style.alert_dialog) = VideoFiveLimitDialog(this, style)
    }
}
