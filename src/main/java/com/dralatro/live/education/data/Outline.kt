/*
 * Makes a named outline with content lines and start and end time strings Parcelable, so it can be
 * written to and rebuilt from an Android Parcel.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

data class Outline(
    var name:String,
    var content:Array<String>,
    var start_time:String,
    var end_time:String
):Parcelable {// Parcelable是一个接口，是Android特有的序列化机制。

    /**
     * Reads fields in the order writeToParcel writes them; null reads become empty strings or an
     * empty array.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "", //parcel.createStringArrayList()数组形参调用不一样。
        parcel.createStringArray() ?: arrayOf(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringArray(content)
        parcel.writeString(start_time)
        parcel.writeString(end_time)
    }

    override fun describeContents(): Int {
        return 0

    }
    //companion object甚至可以实现接口、继承类。
    companion object CREATOR : Parcelable.Creator<Outline> {
        override fun createFromParcel(parcel: Parcel): Outline {

                return Outline(parcel)

        }

        /**
         * Supplies an all-null array of the requested size.
         */
        override fun newArray(size: Int): Array<Outline?> {
            return arrayOfNulls(size)
        }

    }
}
