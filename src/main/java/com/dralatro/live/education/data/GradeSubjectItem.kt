/*
 * A Parcelable id and name pair that is written as an int then a string and read back in that
 * order through CREATOR; the hand-written equals and hashCode both use the two fields.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

data class GradeSubjectItem (
    var id : Int,
    var name : String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return if (other is GradeSubjectItem) {
            other.id == id && other.name == name
        } else false
    }

    /**
     * This is 31 times the id plus the name's hash; for example, id 2 with a name hash of 5 gives
     * 67, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        return result
    }


    override fun toString(): String = "GradeSubjectItem(F_id=$id, F_name='$name')"


    companion object CREATOR : Parcelable.Creator<GradeSubjectItem> {
        override fun createFromParcel(parcel: Parcel): GradeSubjectItem {
            return GradeSubjectItem(parcel)
        }

        override fun newArray(size: Int): Array<GradeSubjectItem?> {
            return arrayOfNulls(size)
        }
    }
}
