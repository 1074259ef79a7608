package com.dralatro.live.education.util

/** A day; month is zero-based like java.util.Calendar's. */
class CalendarDate(var year: Int, var month: Int, var day: Int) {

    fun setCalendarDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
    }
}
