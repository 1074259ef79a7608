/*
 * Moves a course record across Android Parcels. The secondary constructor reads the fields in
 * exactly the order that writeToParcel writes them, and CREATOR calls that constructor when a
 * Parcel is unmarshalled.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

data class GradeCourseBean (
    var title: String,
    var service: Service,
    var tags: Array<String>,
    var divide: Int,//课时
    var price: Int,//总共多少钱
    var classes: Array<Classes>
) : Parcelable {
    /**
     * Each !! turns a null read into a NullPointerException; service and classes need their own
     * Parcelable code, with Classes.CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(Service::class.java.classLoader)!!,
        parcel.createStringArray()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArray(Classes.CREATOR)!!
    )

    /**
     * The write order must mirror the constructor's read order, or the fields decode wrongly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(service, flags)
        parcel.writeStringArray(tags)
        parcel.writeInt(divide)
        parcel.writeInt(price)
        parcel.writeTypedArray(classes, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GradeCourseBean> {
        override fun createFromParcel(parcel: Parcel): GradeCourseBean {
            return GradeCourseBean(parcel)
        }

        override fun newArray(size: Int): Array<GradeCourseBean?> {
            return arrayOfNulls(size)
        }
    }

}
