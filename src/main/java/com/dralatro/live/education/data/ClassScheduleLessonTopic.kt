/*
 * Holds one date string and an integer status, which Gson fills from the JSON keys F_date and
 * F_date_status.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class ClassScheduleLessonTopic(
        @field:SerializedName("F_date")
        val date: String,
        @field:SerializedName("F_date_status")
        val dateStatus: Int
) {
    override fun toString(): String {
        return "ClassScheduleLessonTopic(date='$date', dateStatus=$dateStatus)"
    }
}
