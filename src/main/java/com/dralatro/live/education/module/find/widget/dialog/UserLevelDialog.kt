/*
 * Shows a dialog with the user's avatar, name, level, experience progress and Plus membership
 * expiry, all read from Personal. The init block sets the layout, wires the close button and fills
 * the views once with an all-zero Vip, so the expiry line starts hidden. Callers may call
 * updateUserInfo again with real membership data to refresh the views. Instances come only from
 * Builder.build, which passes the context and a theme.
 */
package com.dralatro.live.education.module.find.widget.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.compatAppends
import com.dralatro.live.education.module.find.data.Vip
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.toDateStr
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 等级界面
 */
class UserLevelDialog private constructor(private val builder: Builder, @StyleRes theme: Int) : Dialog(
    builder.context, theme
){
    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_user_level)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.btn_close).setOnClickListener { dismiss() }

        updateUserInfo()
    }

    @SuppressLint("SetTextI18n")
    fun updateUserInfo(vip: Vip = Vip(0L, 0L, 0)) {
        // The avatar loads only for a logged-in user with a non-empty URL, cropped to a circle,
        // with the default avatar as placeholder and error image.
        if (Personal.isLogged && Personal.avatar.isNotEmpty()) {
            Picasso.with(context).load(Personal.avatar).placeholder(R.drawable.ic_dralatro_avatar)
                .error(R.drawable.ic_dralatro_avatar).transform(CircleImageTransform)
                .into(findViewById<CircleImageView>(R.id.iv_avatar))
        }
        findViewById<TextView>(R.id.tv_name).text = Personal.name
        findViewById<TextView>(R.id.tv_level).text = "Lv.${Personal.level.value}"

        // Only the upper bound of the "low-high" range becomes the bar maximum, so "200-500" gives
        // 500 and a null range gives 100.
        val expRange = (Personal.expRange.value ?: "0-100").split("-")
        val max = expRange[1].toInt()
        val exp = Personal.exp.value ?: 0
        findViewById<ProgressBar>(R.id.progress_exp).max = max
        findViewById<ProgressBar>(R.id.progress_exp).progress = exp

        // Shows text like "320/500", where the "/500" part gets a 17dip size span.
        findViewById<TextView>(R.id.tv_curr_exp).text = SpannableStringBuilder().apply {
            append(exp.toString())
            compatAppends("/$max", arrayOf<Any>(AbsoluteSizeSpan(17, true)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Needs both membership_status 1 and a non-zero expiry; the default Vip meets neither.
        if (vip.membership_status == 1 && vip.expire_at != 0L) {
            findViewById<TextView>(R.id.tv_plus_validity_time).text = "Plus学员 ${toDateStr(vip.expire_at)} 到期"
            findViewById<TextView>(R.id.tv_plus_validity_time).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_plus_validity_time).visibility = View.GONE
        }
    }

    class Builder(val context: Context) {

        fun build(@StyleRes theme: Int = R.style.alert_dialog): UserLevelDialog {
            return UserLevelDialog(this, theme)
        }
    }
}
