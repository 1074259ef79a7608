/*
 * Callbacks a schedule host implements for lesson taps, option actions carrying an action string
 * and a Bundle, and punch sign-up; holders receive it through bindData.
 */
package com.dralatro.live.education.module.course.schedule.adapter

import android.os.Bundle

import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.module.punch.data.PunchStatus

interface ClassScheduleListener {
    fun onClickScheduleLesson(lesson: ClassScheduleLesson)

    fun onClickScheduleOption(lesson: ClassScheduleLesson, action: String, bundle: Bundle)

    fun onClickPunchSignUp(lesson: ClassScheduleLesson, punchStatus: PunchStatus?)

}
