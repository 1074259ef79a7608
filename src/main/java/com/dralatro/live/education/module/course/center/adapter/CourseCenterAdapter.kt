/*
 * Shows a list of course terms as rows of course_group_item2 in a RecyclerView. onCreateViewHolder
 * inflates a row, onBindViewHolder passes the bean at that position to ViewHolder.bind, and bind
 * fills every view and sets a click that opens CourseDetailActivity for that course.
 * onViewRecycled calls reset to undo the click animation that bind installs. Rows are reused, so
 * bind sets each view's visibility, image, color and text on every path, and clears whatever a
 * previous bean may have left.
 */
package com.dralatro.live.education.module.course.center.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.activity.CourseDetailActivity
import com.dralatro.live.education.config.decorateSubjectTextViewColor
import com.dralatro.live.education.data.CourseTermBeanV2
import com.dralatro.live.education.extension.appendX2
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.formatLong2String
import com.dralatro.live.education.util.resetOnClickAnimation
import com.dralatro.live.education.util.setOnclickAnimation
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.course_group_item2.view.*

class CourseCenterAdapter(context : Context) : RecyclerView.Adapter<CourseCenterAdapter.ViewHolder>() {

    // Used for Picasso, colors and starting the detail screen; the intent adds no new-task flag,
    // so this needs to be an Activity context.
    private val mContext = context
    // getItemCount reads this list's size. Assigning a new list does not notify the adapter, so
    // the caller must notify it before the rows redraw.
    var data: List<CourseTermBeanV2> = mutableListOf()


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // adds the row itself.
        LayoutInflater.from(parent.context).inflate(R.layout.course_group_item2, parent, false).let {
            return ViewHolder(it)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Undoes setOnclickAnimation from bind, so a reused row starts without it.
        holder.reset()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun reset() {
            itemView.resetOnClickAnimation()
        }

        @SuppressLint("SetTextI18n")
        fun bind(bean:CourseTermBeanV2,position: Int) {
            if (bean.foreign_teachers.isEmpty()) {
                itemView.iv_foreign_avatar.visibility = View.INVISIBLE
            } else {
                // Every teacher loads into the same view, so the last teacher in the list decides
                // the result; for [A with avatar, B without] the view ends INVISIBLE.
                for (teacher in bean.foreign_teachers){
                    if (teacher.avatar.isNotEmpty()){
                        Picasso.with(mContext)
                            .load(teacher.avatar)
                            .placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                            .transform(CircleImageTransform)
                            .into(itemView.iv_foreign_avatar)
                        itemView.iv_foreign_avatar.visibility = View.VISIBLE
                    } else {
                        itemView.iv_foreign_avatar.visibility = View.INVISIBLE
                    }
                }
            }
            if (bean.assistants.isEmpty()) {
                itemView.iv_assistant_avatar.visibility = View.INVISIBLE
            } else {
                // Same rule as the foreign teachers: the last assistant decides the image and
                // visibility.
                for (teacher in bean.assistants){
                    if (teacher.avatar.isNotEmpty()) {
                        Picasso.with(mContext)
                            .load(teacher.avatar)
                            .placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                            .transform(CircleImageTransform)
                            .into(itemView.iv_assistant_avatar)
                        itemView.iv_assistant_avatar.visibility = View.VISIBLE
                    } else {
                        itemView.iv_assistant_avatar.visibility = View.INVISIBLE
                    }
                }
            }

            decorateSubjectTextViewColor(mContext, itemView.course_subject, bean.subject)

            // Full-width brackets become ASCII, e.g. "【数学】" becomes "[ 数学 ] "; a null title gives
            // null text.
            itemView.course_title.text = bean.course_title?.replace("【", "[ ")?.replace("】", " ] ")?.replace("（", "(")?.replace("）",")")

            itemView.origin_price.apply {
                text = bean.course_price.origin_price_tag + " " + bean.course_price.origin_price
                typeface = Typeface.create("sans-serif-thin",Typeface.NORMAL)
                // OR keeps the strike-through when a row is bound again, because setting the same
                // flag twice changes nothing.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            itemView.course_price.apply {
                text = bean.course_price.price
            }
            // Ordered rows hide the original price and show the label with an icon. The else
            // branch clears the icon and resets the color, which a previously ordered bean may
            // have left on this row.
            if (bean.is_ordered) {
                itemView.origin_price.visibility = View.INVISIBLE
                itemView.course_price.apply {
                    text = "已报名"
                    setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable
                        .ic_ordered_course_label),null,null,null)
                    setTextColor(ContextCompat.getColor(context,R.color.ordered_course_label))
                }
            }else {
                itemView.origin_price.visibility = View.VISIBLE
                itemView.course_price.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                itemView.course_price.setTextColor(ContextCompat.getColor(itemView.course_price.context,R.color.unorder_course_label))
                itemView.course_price.text = SpannableStringBuilder().apply {
                    // With tag "¥" and price "99" the text is "¥ 99". Any other tag goes after the
                    // price, so "99" and "USD" give "99 USD". If that tag or the price is empty,
                    // the free label is shown instead.
                    if (bean.course_price.price_tag != "¥") {
                        if (bean.course_price.price_tag.isEmpty() || bean.course_price.price.isEmpty()) {
                            append("永久免费")
                        } else {
                            append(bean.course_price.price + " " + bean.course_price.price_tag)
                        }
                    } else {
                        append(bean.course_price.price_tag + " " + bean.course_price.price)
                    }
                }
            }

            // Only the first presenter is shown. With no presenters, the name is cleared and the
            // avatar shows the default image.
            itemView.course_teacher_name.text = ""
            // Cancels a pending presenter image from an earlier bind of this row, so it cannot
            // land on top of the default image set next.
            Picasso.with(mContext).cancelRequest(itemView.course_teacher_avatar)
            itemView.course_teacher_avatar.setImageResource(R.drawable.ic_default_avatar)
            bean.presenters.getOrNull(0)?.run {
                itemView.course_teacher_name.text = SpannableStringBuilder().apply {
                    // Passes a 17dp gray heading line, then the name with 22dp black spans; the
                    // true flag makes the sizes dip.
                    appendX2("主讲" + "\n", AbsoluteSizeSpan(17,true),ForegroundColorSpan
                        (ContextCompat.getColor(mContext, R.color.color_text_gray)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    appendX2(name, AbsoluteSizeSpan(22,true),ForegroundColorSpan
                        (ContextCompat.getColor(mContext, R.color.text_black)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // An empty avatar keeps the default image set above.
                if (avatar.isNotEmpty()) {
                    Picasso.with(mContext).load(avatar).placeholder(R.drawable.ic_default_avatar).error(R.drawable
                        .ic_default_avatar).transform(CircleImageTransform).into(itemView.course_teacher_avatar)
                }
            }

            // A count of 12 gives "12人已报班".
            itemView.course_order_num.text = bean.ordered_num.toString() + "人已报班"

            // Only these two tag values show an icon; any other value hides the tag view.
            when(bean.course_tag){
                "火热" ->{
                    itemView.course_tag.visibility = View.VISIBLE
                    itemView.course_tag.setImageResource(R.drawable.ic_course_hot)
                }
                "最新" ->{
                    itemView.course_tag.visibility = View.VISIBLE
                    itemView.course_tag.setImageResource(R.drawable.ic_course_new)
                }
                else -> itemView.course_tag.visibility = View.INVISIBLE
            }
            // Living overrides the icon from course_tag, so a hot course that is live shows the
            // live icon.
            if (bean.living) {
                itemView.course_tag.visibility = View.VISIBLE
                itemView.course_tag.setImageResource(R.drawable.ic_tag_live)
                itemView.tv_live.visibility = View.VISIBLE
            } else {
                itemView.tv_live.visibility = View.INVISIBLE
            }

            // Paired with reset in onViewRecycled.
            itemView.setOnclickAnimation()
            // The listener is replaced on each bind and captures the current bean, so a reused row
            // opens the course it now shows.
            itemView.setOnClickListener {
                val intent = Intent(mContext, CourseDetailActivity::class.java)
                intent.putExtra("courseId", bean.course_id)
                intent.putExtra("tag", "TAG_CUSTOME")
                mContext.startActivity(intent)
            }

            // Combines the start time, end time and course_time into the text for this row.
            val timeContent = formatLong2String(bean.course_start_time, bean.course_end_time, bean.course_time)
            itemView.term_time.text = if (timeContent.isNotEmpty()) {
                timeContent
            } else {
                ""
            }
        }
    }
}
