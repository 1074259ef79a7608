/*
 * Binds a placeholder schedule row that shows no lesson data. The only per-lesson state it applies
 * is the visibility of the top view, which depends on the lesson's position.
 */
package com.dralatro.live.education.module.course.schedule.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.dralatro.live.education.R
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.module.punch.data.PunchStatus

class ClassScheduleLessonNullHolder(context: Context, parent: ViewGroup?) : BaseScheduleLessonHolder(context, parent, R.layout.item_class_schedule_lesson_null) {

    private val top = itemView.findViewById<View>(R.id.tv_top)

    override fun bindData(isRecommand: Boolean, lesson: ClassScheduleLesson, punchStatus: PunchStatus?, position: Int, listener: ClassScheduleListener?) {
        // Only position 1 shows the top view here.
        if (lesson.position == 1) {
            top.visibility = View.VISIBLE
        } else {
            top.visibility = View.GONE
        }
    }

}
