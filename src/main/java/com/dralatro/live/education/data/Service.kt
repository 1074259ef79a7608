/*
 * Holds three string arrays, before, in and after, and makes them Parcelable so a Service can
 * travel through Android parcels. writeToParcel writes the arrays in that order, and the Parcel
 * constructor reads them back in the same order, so the two must change together. The all property
 * joins everything on first read and caches the result.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

data class Service(
    var before: Array<out String>,
    var `in`: Array<out String>,
    var after: Array<out String>
) : Parcelable {
    // Lazily joins all entries, each followed by three spaces
    var all: String = ""
        get() {
            // The cache is rebuilt only while empty, so it is not refreshed after the arrays
            // change; before ["a"], in empty, after ["b"] gives "a   b   ".
            if (field.isEmpty()) {
                for (i in before.indices) {
                    field = "${field}${before[i]}   "
                }
                for (e in `in`) {
                    field = "${field}$e   "
                }
                for (e in after) {
                    field = "${field}$e   "
                }
            }
            return field
        }

    /**
     * Each !! throws if the parcel holds a null array at that position.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArray()!!,
        parcel.createStringArray()!!,
        parcel.createStringArray()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(before)
        parcel.writeStringArray(`in`)
        parcel.writeStringArray(after)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Service> {
        override fun createFromParcel(parcel: Parcel): Service {
            return Service(parcel)
        }

        override fun newArray(size: Int): Array<Service?> {
            return arrayOfNulls(size)
        }
    }
}
