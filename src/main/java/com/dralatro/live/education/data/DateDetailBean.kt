/*
 * Pairs a date with its optional lesson array, and overrides equals, hashCode and toString so that
 * the array is compared, hashed and printed by its contents rather than by its identity.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName
import java.util.Arrays

data class DateDetailBean(
    @SerializedName("F_date")
    val date: String,
    @SerializedName("F_lesson_list")
    val lessons: Array<ClassScheduleLesson>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DateDetailBean

        if (date != other.date) return false
        // Arrays.equals treats two null lesson arrays as equal.
        if (!Arrays.equals(lessons, other.lessons)) return false

        return true
    }

    override fun hashCode(): Int {
        // Arrays.hashCode returns 0 when lessons is null.
        return date.hashCode() * 31 + Arrays.hashCode(lessons)
    }

    override fun toString(): String {
        return "DateDetailBean(date='$date', lessons=${Arrays.toString(lessons)})"
    }
}
