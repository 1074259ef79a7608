/*
 * Open Parcelable base class that holds a course's id, title, interval, expiry, start and end
 * times, term model and teacher. Subclasses write their own fields and then call
 * super.writeToParcel. To read, they build a CourseBaseBean from the same parcel and copy its
 * fields.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

open class CourseBaseBean(): Parcelable {
    var F_id: String? = ""
    var F_title: String? = ""
    var F_interval: String? = ""
    var F_expiry_date: String? = ""
    var F_start_time: String? = ""
    var F_end_time: String? = ""
    /**
     * A null here is written as 0, so after a parcel round trip it comes back as 0, not null.
     */
    var F_term_model:Int? = 0
    var F_teacher_info: Teacher? = null
    

    constructor(parcel: Parcel) : this() {
        F_id = parcel.readString()
        F_title = parcel.readString()
        F_interval = parcel.readString()
        F_expiry_date = parcel.readString()
        F_start_time = parcel.readString()
        F_end_time = parcel.readString()
        // The teacher comes before the term model in the parcel, unlike the declaration order, and
        // writeToParcel matches this. A teacher written as null reads back as null.
        F_teacher_info = parcel.readParcelable(Teacher::class.java.classLoader)
        F_term_model = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(F_id)
        parcel.writeString(F_title)
        parcel.writeString(F_interval)
        parcel.writeString(F_expiry_date)
        parcel.writeString(F_start_time)
        parcel.writeString(F_end_time)
        parcel.writeParcelable(F_teacher_info, flags)
        parcel.writeInt(F_term_model ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This creator only ever builds a plain CourseBaseBean, never a subclass.
     */
    companion object CREATOR : Parcelable.Creator<CourseBaseBean> {
        override fun createFromParcel(parcel: Parcel): CourseBaseBean {
            return CourseBaseBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseBaseBean?> {
            return arrayOfNulls(size)
        }
    }
}
