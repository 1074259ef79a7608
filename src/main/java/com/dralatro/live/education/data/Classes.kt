/*
 * Carries a class's name, time text, teacher, assistant names, limit and outline list between
 * Android components as a Parcelable. Fields travel in a fixed order: three strings, a string
 * array, an int, then a typed Outline array.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

data class Classes(
    var class_name:String,
    var time_description:String,
    var teacher:String,
    var assistant:Array<String>,
    var limit:Int,
    var outline:Array<Outline>)
    : Parcelable {
    /**
     * Reads must match writeToParcel's order exactly, because a Parcel has no field names.
     * createTypedArray(Outline) relies on Outline's companion being its Parcelable.Creator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArray(),
        parcel.readInt(),
        parcel.createTypedArray(Outline)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(class_name)
        parcel.writeString(time_description)
        parcel.writeString(teacher)
        parcel.writeStringArray(assistant)
        parcel.writeInt(limit)
        parcel.writeTypedArray(outline, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through the CREATOR name and uses it to rebuild instances from
     * parcels.
     */
    companion object CREATOR : Parcelable.Creator<Classes> {
        override fun createFromParcel(parcel: Parcel): Classes {
            return Classes(parcel)
        }

        override fun newArray(size: Int): Array<Classes?> {
            return arrayOfNulls(size)
        }
    }

}
