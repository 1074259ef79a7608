/*
 * Course entry that adds subject, lesson count, next-lesson details, outdated and live flags, live
 * lesson and term kind to the base course fields. The parcel constructor reads the eight values of
 * its own class. A temporary base object then consumes the rest of the parcel, and its fields are
 * copied in. As a data class, equals, hashCode and toString only use these eight constructor
 * values, so two beans with different base fields can compare equal.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Extends CourseBaseBean, which supplies the id, title, times, term model and teacher. The parcel holds
 * this class's fields first, then the base fields.
 */
data class CourseBean(var F_subject: Int,
                      var F_lesson_num: Int,
                      var F_next_lesson_order: Int,
                      var F_next_lesson_date:String?,
                      val F_is_outdated:Int,
                      val F_live_status:Int,
                      val F_live_lesson:String?,
                      val F_term_kind:String): CourseBaseBean() {

    /**
     * A null term kind in the parcel becomes "" because the property is non-null.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(),
            parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString() ?: "") {
        // This runs after the eight reads, with the parcel positioned at the base block. A fresh
        // CourseBaseBean reads that block, and its values are copied because this constructor
        // cannot make the superclass read the parcel.
        CourseBaseBean(parcel).let {
            F_id = it.F_id; F_title = it.F_title; F_interval = it.F_interval; F_expiry_date = it.F_expiry_date
            F_start_time = it.F_start_time; F_end_time = it.F_end_time; F_term_model = it.F_term_model
            F_teacher_info = it.F_teacher_info
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(F_subject)
        parcel.writeInt(F_lesson_num)
        parcel.writeInt(F_next_lesson_order)
        parcel.writeString(F_next_lesson_date)
        parcel.writeInt(F_is_outdated)
        parcel.writeInt(F_live_status)
        parcel.writeString(F_live_lesson)
        parcel.writeString(F_term_kind)
        // The base block is written last, which matches the reader above.
        super.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<CourseBean> {
        override fun createFromParcel(parcel: Parcel): CourseBean {
            return CourseBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseBean?> {
            return arrayOfNulls(size)
        }
    }
}
