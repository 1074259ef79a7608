/*
 * Lists the courses the user has signed up for, showing each course's name and a status line.
 * update replaces the whole list and rebinds every row. Each row formats its status from the
 * course's start time and live flag through timestamp2WeekFormat.
 */
package com.dralatro.live.education.module.course.center.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.module.course.introduction.data.OrderedCourses
import com.dralatro.live.education.util.timestamp2WeekFormat

class SignUpCourseAdapter(private val mContext: Context) : RecyclerView.Adapter<SignUpCourseAdapter.SignUpCourseHolder>() {

    /**
     * Holds the caller's list object itself, so changes the caller makes later show up only after
     * the adapter is notified.
     */
    private var courses: ArrayList<OrderedCourses> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignUpCourseHolder {
        return SignUpCourseHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_sign_up_course,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = courses.size

    fun update(list: ArrayList<OrderedCourses>) {
        this.courses = list
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBindViewHolder(holder: SignUpCourseHolder, position: Int) {
        val item: OrderedCourses = courses[position]
        holder.tvCourseName.text = item.course_name
        // All status wording, including how a course that is live differs from one that is not,
        // comes from timestamp2WeekFormat.
        holder.tvCourseStatus.text = timestamp2WeekFormat(item.start_time, item.is_living)
    }

    /**
     * Looks up the two TextViews once per inflated row so that binding only sets their text.
     */
    inner class SignUpCourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCourseName: TextView = itemView.findViewById(R.id.tv_course_name)
        var tvCourseStatus: TextView = itemView.findViewById(R.id.tv_course_status)
    }
}
