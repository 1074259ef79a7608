/*
 * Base row holder for schedule lessons: the constructor inflates the given layout against parent
 * without attaching it, and subclasses fill the row in bindData, which the adapter calls for every
 * position it binds.
 */
package com.dralatro.live.education.module.course.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.module.punch.data.PunchStatus

public abstract class BaseScheduleLessonHolder(
    val context: Context,parent: ViewGroup?,@LayoutRes layoutRes: Int): RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent,false)) {

    public abstract fun bindData(
        isRecommand: Boolean,
        lesson: ClassScheduleLesson,
        punchStatus: PunchStatus?,
        position: Int,
        listener: ClassScheduleListener? = null
    )
}
