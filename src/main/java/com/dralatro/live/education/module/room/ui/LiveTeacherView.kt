/*
 * Shows the live teacher and the assistant, each as an avatar plus a name container, all filled in
 * by setLiveTeacherInfo. Both roles follow the same rule. With no name and no avatar, the pair is
 * hidden. Otherwise the pair is shown with a fallback name, and the avatar is loaded by Picasso
 * and cropped into a circle.
 */
package com.dralatro.live.education.module.room.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

class LiveTeacherView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Adds nothing beyond the base class behaviour.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun setLiveTeacherInfo(teacherName: String?, teacherAvatar: String?, assistantName: String?,
                           assistantAvatar: String?) {
        // The section is hidden only when the name and the avatar are both null or empty. Either
        // one alone is enough to show it.
        if (teacherName.isNullOrEmpty() && teacherAvatar.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_teacher_avatar).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_teacher_view).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_teacher_avatar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_teacher_view).visibility = View.VISIBLE
            // Only a null name gets the default label. An empty name is shown as empty.
            findViewById<TextView>(R.id.tv_teacher_name).text = teacherName ?: "主讲老师"
            // With no avatar URL nothing is loaded, so the ImageView keeps whatever it showed
            // before. A failed load shows the default avatar drawable.
            if (!teacherAvatar.isNullOrEmpty()) {
                Picasso.with(context)
                        .load(teacherAvatar)
                        .error(R.drawable.ic_dralatro_avatar)
                        .transform(CircleImageTransform)
                        .into(findViewById<ImageView>(R.id.iv_teacher_avatar))
            }
        }

        // Applies the same rules as the teacher section to the assistant views.
        if (assistantName.isNullOrEmpty() && assistantAvatar.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_assistant_avatar).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_assistant_view).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_assistant_avatar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_assistant_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_assistant_name).text = assistantName ?: "助教老师"
            if (!assistantAvatar.isNullOrEmpty()) {
                Picasso.with(context)
                        .load(assistantAvatar)
                        .error(R.drawable.ic_dralatro_avatar)
                        .transform(CircleImageTransform)
                        .into(findViewById<ImageView>(R.id.iv_assistant_avatar))
            }
        }
    }
}
