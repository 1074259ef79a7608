/*
 * Fills recommendation cards from CourseTermBeanV2 items, showing the subject, a title with
 * full-width brackets swapped for ASCII ones, the first presenter's name and avatar, and the
 * course time. The public data list is read directly by getItemCount and onBindViewHolder. When a
 * card is recycled, resetOnClickAnimation is run on it before reuse, and the avatar image load is
 * cancelled at the start of each bind.
 */
package com.dralatro.live.education.module.course.center.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Subjects
import com.dralatro.live.education.data.CourseTermBeanV2
import com.dralatro.live.education.extension.appendX2
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.resetOnClickAnimation
import com.squareup.picasso.Picasso

class CourseRecommendAdapter(context: Context) : RecyclerView.Adapter<CourseRecommendAdapter.ViewHolder>() {

    /**
     * Public and mutable. Nothing in this class calls a notify method, so whoever changes the list
     * must notify the adapter.
     */
    var data: MutableList<CourseTermBeanV2> = ArrayList()
    private var mContext = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_course_recommed, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    /**
     * Runs resetOnClickAnimation on the card so that whatever state it manages does not carry over
     * into the next item bound here.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.reset()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun reset() {
            itemView.resetOnClickAnimation()
        }

        @SuppressLint("SetTextI18n")
        fun bind(bean: CourseTermBeanV2, position: Int) {

            // The text comes from the toString of the value Subjects.fromRaw returns for the raw
            // subject.
            itemView.findViewById<TextView>(R.id.course_subject).text =
                Subjects.fromRaw(bean.subject).toString()

            // 【 becomes "[ " and 】 becomes " ] ", with the spaces kept, and full-width parentheses
            // become ASCII ones. A null title leaves the TextView empty.
            itemView.findViewById<TextView>(R.id.course_title).text =
                bean.course_title?.replace("【", "[ ")?.replace("】", " ] ")
                    ?.replace("（", "(")?.replace("）", ")")

            // Only the first presenter is shown. With no presenters, the teacher name is empty and
            // the avatar shows the default.
            itemView.findViewById<TextView>(R.id.course_teacher_name).text = ""
            val avatarView = itemView.findViewById<ImageView>(R.id.course_teacher_avatar)
            // Cancels any load still pending from the item this view showed before, so a late
            // image cannot replace this card's avatar.
            Picasso.with(mContext).cancelRequest(avatarView)
            avatarView.setImageResource(R.drawable.ic_default_avatar)
            bean.presenters.getOrNull(0)?.let {

                // Two styled parts: a gray label line at 17 dip, then the presenter name at 22 dip
                // in black. Each uses exclusive span bounds so later text does not take on its
                // style.
                itemView.findViewById<TextView>(R.id.course_teacher_name).text = SpannableStringBuilder().apply {
                    appendX2(
                        "主讲\n",
                        AbsoluteSizeSpan(17, true),
                        ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_text_gray)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    appendX2(
                        it.name,
                        AbsoluteSizeSpan(22, true),
                        ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_black)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // An empty avatar URL skips loading and keeps the default image. Otherwise the
                // image is loaded circle-cropped, with the default image as placeholder and on
                // error.
                if (it.avatar.isNotEmpty()) {
                    Picasso.with(mContext)
                        .load(it.avatar)
                        .placeholder(R.drawable.ic_default_avatar)
                        .error(R.drawable.ic_default_avatar)
                        .transform(CircleImageTransform)
                        .into(itemView.findViewById<ImageView>(R.id.course_teacher_avatar))
                }
            }

            // Both branches give the same result: null or empty course_time ends as "", and any
            // other value, such as "19:00", is shown unchanged.
            itemView.findViewById<TextView>(R.id.term_time).text =
                (if (bean.course_time.isNullOrEmpty()) {
                    bean.course_time
                } else {
                    bean.course_time.orEmpty()
                }).run { if (isNullOrEmpty()) "" else this }

        }
    }


}
