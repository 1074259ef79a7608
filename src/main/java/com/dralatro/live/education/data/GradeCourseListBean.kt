/*
 * A Parcelable name and count pair: the Parcel constructor reads a string and then an int,
 * matching writeToParcel, and CREATOR builds instances through it.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

data class GradeCourseListBean(
    var name: String,
    var times: Int
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    /**
     * The safe calls write nothing for a null parcel; they raise no error.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(name)
        parcel?.writeInt(times)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GradeCourseListBean> {
        override fun createFromParcel(parcel: Parcel): GradeCourseListBean {
            return GradeCourseListBean(parcel)
        }

        override fun newArray(size: Int): Array<GradeCourseListBean?> {
            return arrayOfNulls(size)
        }
    }
}
