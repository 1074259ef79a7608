/*
 * Defines the cached today-schedule table: its name, one column-name property per stored lesson
 * field, and the column SQL that DatabaseHelper places after CREATE TABLE t_today_schedule.
 */
package com.dralatro.live.education.provider

import android.provider.BaseColumns

class TableSchedule : ProviderTable() {
    override val tableName : String = "t_today_schedule"

    val KEY : String= BaseColumns._ID
    val UCID = "user_id"
    val LESSON_ID = "lesson_id"
    val LESSON_NAME = "lesson_name"
    val SUBJECT = "subject"
    val GRADE = "grade"
    val LIVE_START = "live_start"
    val LIVE_END = "live_end"
    val COURSE_ID = "course_id"
    val COURSE_TITLE = "course_title"
    val COURSE_ORDER = "course_order"

    override fun structSql(): String {
        // ON CONFLICT REPLACE makes an insert with an existing _id overwrite that row instead of
        // failing.
        return  "($KEY TEXT PRIMARY KEY ON CONFLICT REPLACE," +
                "$UCID TEXT," +
                "$SUBJECT INTEGER," +
                "$GRADE INTEGER," +
                "$LESSON_ID TEXT," +
                "$LESSON_NAME TEXT," +
                "$LIVE_START INTEGER," +
                "$LIVE_END INTEGER," +
                "$COURSE_ID TEXT," +
                "$COURSE_TITLE TEXT," +
                "$COURSE_ORDER INTEGER)"
    }
}
