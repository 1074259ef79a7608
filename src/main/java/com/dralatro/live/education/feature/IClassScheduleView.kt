/*
 * View side of the class schedule. onLessonsChanged receives lessons, recommended messages and
 * punch status keyed by String, and any of the three may be null.
 */
package com.dralatro.live.education.feature

import com.haibin.calendarview.Calendar
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.data.HomepageMessage
import com.dralatro.live.education.module.punch.data.PunchStatus

interface IClassScheduleView : IView {

    fun onLessonsChanged(
        lesson: Array<ClassScheduleLesson>?,
        recommendMessages: Array<HomepageMessage>?,
        punch_status: Map<String, PunchStatus>?
    )

    fun onLessonTopicsChanged(schemes: Array<Calendar>)

}
