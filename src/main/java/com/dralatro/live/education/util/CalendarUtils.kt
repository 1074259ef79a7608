/*
 * Date helpers that build Monday-to-Sunday weeks as lists of midnight Calendars, compare dates and
 * find week bounds. Callers pass 1-based months. string2Calendar turns year, month and day into a
 * Calendar through a yyyy-MM-dd parse, and getTargetWeeks uses it for each day of a week;
 * getAdjacentWeeks and getCurrWeeks reuse it after shifting the date or reading today.
 * getWeekStartTime and getWeekEndTime change the Calendar they receive.
 */
package com.dralatro.live.education.util

import android.annotation.SuppressLint
import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val TAG = "CalendarUtils"

/**
 * Description:     时间工具类
 */

// 获得上/下周
fun getAdjacentWeeks(year: Int, month: Int, day: Int, isNextWeek: Boolean): ArrayList<Calendar> {
    // Seven days keeps the weekday, e.g. Friday 2024-03-01 gives the week of 2024-03-08 or of
    // 2024-02-23.
    val cal = string2Calendar(year, month, day)
    if(isNextWeek) {
        // 下周
        cal.add(Calendar.DAY_OF_MONTH, 7)
    } else {
        // 上周
        cal.add(Calendar.DAY_OF_MONTH, -7)
    }
    return getTargetWeeks(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
}

// 获得传入时间周
@SuppressLint("SimpleDateFormat")
fun getTargetWeeks(year: Int, month: Int, day: Int): ArrayList<Calendar> {
    val currentDate: Calendar = string2Calendar(year, month, day)
    // Where the week starts on Sunday, setting MONDAY on a Sunday would move forward a day;
    // stepping back to Saturday first lands on the Monday before, so 2024-03-10 yields 2024-03-04
    // to 2024-03-10.
    if(Calendar.SUNDAY == currentDate.get(Calendar.DAY_OF_WEEK)) {
        currentDate.add(Calendar.DAY_OF_MONTH, -1)
    }
    // 周一为第一天
    currentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    val weeks = ArrayList<Calendar>()
    for(index in 0..6) {
        // Each day is a fresh Calendar, so changing one entry leaves the others and currentDate
        // untouched.
        weeks.add(string2Calendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1, currentDate.get(Calendar.DAY_OF_MONTH)))
        currentDate.add(Calendar.DAY_OF_MONTH, 1)
    }
    return weeks
}

// 当天是否是今天
fun isToday(calendar: Calendar): Boolean {
    val todayYear = calendar.get(Calendar.YEAR)
    val todayMonth = calendar.get(Calendar.MONTH) + 1
    val todayDay = calendar.get(Calendar.DAY_OF_MONTH)
    val today = Calendar.getInstance()
    val year = today.get(Calendar.YEAR)
    val month = today.get(Calendar.MONTH) + 1
    val day = today.get(Calendar.DAY_OF_MONTH)
    return todayYear == year && todayMonth == month && todayDay == day
}

// 以传入值为基准，是否是同一天
fun isSameCalendar(calendar: Calendar, calendar2: CalendarDate? = null): Boolean {
    if(calendar2 == null) {
        return false
    }
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH) + 1
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    // Adding 1 to calendar2.month means it matches when that field holds a 0-based month.
    return year == calendar2.year && month == calendar2.month + 1 && day == calendar2.day
}

// 获得当前周
fun getCurrWeeks(): ArrayList<Calendar> {
    val today = Calendar.getInstance();
    return getTargetWeeks(today.get((Calendar.YEAR)), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
}

/**
 * 根据当前的年月获取月份的天数
 */
fun getMonthsByYear(currentYear: Int, currentMonth: Int): Int {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, currentYear)
    calendar.set(Calendar.MONTH, currentMonth - 1)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    // roll wraps within the month without touching MONTH or YEAR, so day 1 rolls back to the last
    // day, e.g. 29 for February 2024.
    calendar.roll(Calendar.DAY_OF_MONTH, -1)
    Log.e(TAG, "本月 ${calendar.get(Calendar.DAY_OF_MONTH)} 天")
    return calendar.get(Calendar.DAY_OF_MONTH)
}

fun string2Calendar(year: Int, month: Int, day: Int): Calendar {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val calendar = Calendar.getInstance() // 当前日期
    val date = calendar.apply {
        // The parse replaces the whole time, leaving midnight local time; single-digit parts such
        // as 2024-3-5 parse too.
        time = sdf.parse("$year-$month-$day")
    }
    return date
}

// 根据周一的时间戳获取周一开始时间戳
@Throws(ParseException::class)
fun getWeekStartTime(cal: Calendar): Long {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    cal.firstDayOfWeek = Calendar.MONDAY
    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    // Formatting and parsing back at second precision drops the milliseconds the Calendar still
    // carries.
    return formatter.parse(formatter.format(cal.time)).time
}

// 获取所在周周日23:59:59的时间戳
@Throws(ParseException::class)
fun getWeekEndTime(cal: Calendar): Long {
    val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
    // With Monday as first day, cal is left at that week's Sunday, 23:59:59.
    cal.firstDayOfWeek = Calendar.MONDAY
    cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
    cal.set(Calendar.HOUR_OF_DAY, 23)
    cal.set(Calendar.MINUTE, 59)
    cal.set(Calendar.SECOND, 59)
    return formatter.parse(formatter.format(cal.time)).time
}
