/*
 * Shows a cancelable dialog with the user's consecutive sign-in day count, avatar and seven reward
 * slots. The owner creates it through Builder, fills the views with setAttendRecordInfo, then
 * calls show, which also reports a page-start event to ClientStatisticsManager. getImage turns a
 * slot index into the matching image view.
 */
package com.dralatro.live.education.module.attendance.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * 已签到后的记录信息dialog
 */
class AttendanceRecordDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int)
    : Dialog(mBuilder.context, style) {

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)

        setContentView(R.layout.dialog_sign_new)
        setCancelable(true)
        // The dialog closes on back press, on a tap outside it, or through the close text view.
        setCanceledOnTouchOutside(true)

        val ibtnClose = findViewById<TextView>(R.id.btn_sign_close)
        ibtnClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Fills the text, avatar and reward slots. Slot images are only overwritten, never reset, so
     * slots this call does not reach keep the image from an earlier call or from the layout.
     */
    @SuppressLint("SetTextI18n")
    fun setAttendRecordInfo(attendDays: Int, attendCredits: IntArray) {
        val textView = findViewById<TextView>(R.id.tv_sign_text)
        textView.text = "好好学习，天天签到\n已连续签到 $attendDays 天"
        // An empty avatar address loads the bundled default avatar directly. A non-empty one falls
        // back to that same default if loading fails.
        if (Personal.avatar.isNotEmpty()) {
            Picasso.with(context).load(Personal.avatar).error(R.drawable.ic_dralatro_avatar)
                    .into(findViewById<CircleImageView>(R.id.btn_sign_avatar))
        } else {
            Picasso.with(context).load(R.drawable.ic_dralatro_avatar).into(findViewById<CircleImageView>(R.id.btn_sign_avatar))
        }
        // With no credits, slot 0 still gets the reward_2 image.
        if (attendCredits.isEmpty()) {
            getImage(0).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sign_reward_2)) //默认
        }
        // The array is reversed so its last entry fills slot 0. For example, [2, 6, 7] becomes [7,
        // 6, 2], giving slot 0 the reward_7 image, slot 1 reward_6 and slot 2 reward_2. Beyond
        // seven entries, getImage sends indexes 7 and up to slot 0, so later entries overwrite it.
        attendCredits.reversed().forEachIndexed { index, i ->
            when(i) {
                6 -> getImage(index).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sign_reward_6))
                7 -> getImage(index).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sign_reward_7))
                else -> getImage(index).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sign_reward_2))
            }
        }
    }

    /**
     * Every call, repeated ones included, sends a page-start event tagged with the attendance
     * record dialog page name.
     */
    override fun show() {
        super.show()
        val targetJson = JSONObject()
        targetJson.put(Key.PAGE_NAME, Page.ATTEND_RECORD_DIALOG)
        targetJson.put(Key.PAGE_START, true)
        ClientStatisticsManager.onPage(context, targetJson)
    }

    /**
     * Indexes 0 to 6 map to the seven day slots. Any other index, negative ones included, maps to
     * the first slot.
     */
    private fun getImage(index: Int): ImageView =
            when (index) {
                0 -> findViewById(R.id.reward_1_day_img)
                1 -> findViewById(R.id.reward_2_day_img)
                2 -> findViewById(R.id.reward_3_day_img)
                3 -> findViewById(R.id.reward_4_day_img)
                4 -> findViewById(R.id.reward_5_day_img)
                5 -> findViewById(R.id.reward_6_day_img)
                6 -> findViewById(R.id.reward_7_day_img)
                else -> findViewById(R.id.reward_1_day_img)
            }

    class Builder(val context: Context) {

        /**
         * The style defaults to alert_dialog. The builder carries only the context.
         */
        fun build(@StyleRes style: Int = R.style.alert_dialog): AttendanceRecordDialog {
            return AttendanceRecordDialog(this, style)
        }
    }
}
