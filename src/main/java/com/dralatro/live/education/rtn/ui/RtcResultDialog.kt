/*
 * Shows a summary dialog with a duration and, when any were earned, score and experience gains,
 * each number drawn in orange at a larger size. The private constructor reads the Builder once in
 * init to fill the text views. Later builder changes are ignored, except the confirm callback and
 * the hideSystemUI flag, which are read afterwards. Back press and outside touch always cancel the
 * dialog, and the confirm button only runs onConfirm.
 */
package com.dralatro.live.education.rtn.ui

import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.compatAppends
import com.dralatro.live.education.extension.format2TimeString2
import com.dralatro.live.education.extension.hideSystemUI

class RtcResultDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes val style: Int
) : Dialog(mBuilder.context, style), View.OnClickListener {

    companion object {
        /**
         * Passed to AbsoluteSizeSpan with dip set to true, so the size is in density-independent
         * pixels.
         */
        private const val ORANGE_TEXT_SIZE = 25
    }

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        setContentView(R.layout.dialog_rtc_result)
        // A zero duration is raised to 1 before formatting; this writes back into the builder, so
        // a reused builder keeps 1.
        if (mBuilder.duration == 0L) {
            mBuilder.duration = 1L
        }
        // 时长
        val timeString = mBuilder.duration.format2TimeString2()
        findViewById<TextView>(R.id.tv_duration).text = SpannableStringBuilder().apply {
            // 本次课时长
            this.append(context.getString(R.string.rtc_connection_duration))
            // 60:00
            this.compatAppends(
                timeString,
                arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.rtc_text_orange)),
                AbsoluteSizeSpan(ORANGE_TEXT_SIZE, true)),
                flags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // 积分
        if (mBuilder.earnScore > 0 || mBuilder.earnExp > 0) {
            val score = mBuilder.earnScore.toString()
            val exp = mBuilder.earnExp.toString()
            findViewById<TextView>(R.id.tv_points).text = SpannableStringBuilder().apply {
                this.append(context.getString(R.string.add_score))
                this.compatAppends(
                    " +$score",
                    arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.rtc_text_orange)),
                    AbsoluteSizeSpan(ORANGE_TEXT_SIZE, true)),
                    flags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Fixed spaces separate the two gains on one line.
                this.append("       ")
                this.append(context.getString(R.string.add_experience))
                this.compatAppends(
                    " +$exp",
                    arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.rtc_text_orange)),
                    AbsoluteSizeSpan(ORANGE_TEXT_SIZE, true)),
                    flags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        // Cancel behaviour is fixed here and cannot be set from the Builder.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun show() {
        super.show()
        if (mBuilder.hideSystemUI) {
            window?.let {
                it.hideSystemUI()
            }
        }
    }

    /**
     * Null views and other ids are ignored; confirm does not dismiss by itself, so onConfirm must
     * call dismiss to close.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_confirm -> {
                mBuilder.onConfirm?.invoke(this)
            }
            else -> {}
        }
    }

    class Builder(val context: Context) {
        var marginStart = 0
        var duration = 0L
        var earnScore = 0
        var earnExp = 0
        var onConfirm: (RtcResultDialog.() -> Unit)? = null
        var hideSystemUI: Boolean = false

        fun build(@StyleRes style: Int = R.style.Dialog): RtcResultDialog {
            return RtcResultDialog(this, style)
        }

        fun show(): RtcResultDialog {
            return build().apply {
                show()
            }
        }
    }
}
