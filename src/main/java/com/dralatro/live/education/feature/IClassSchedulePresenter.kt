/*
 * Links IClassScheduleView to IClassScheduleModel. It loads month topics and a day's lessons, and
 * its optional completion callback receives two Boolean flags.
 */
package com.dralatro.live.education.feature

import com.haibin.calendarview.Calendar

import java.util.Date

interface IClassSchedulePresenter : IPresenter<IClassScheduleView, IClassScheduleModel> {

    fun loadMonthTopics(year: Int, month: Int)

    fun loadLessonsForDay(date: Date, complete: ((forced: Boolean, data: Boolean) -> Unit)? = null)

    fun forceLoadLessonsForDay(date: Date, complete: ((forced: Boolean, data: Boolean) -> Unit)? = null)

    fun loadLessonsForCurrentMonth()

    fun onLowMemory()

    fun finishScheme(calendar: Calendar)

}
