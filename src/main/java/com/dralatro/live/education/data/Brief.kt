/*
 * Makes a homework summary Parcelable. writeToParcel and the Parcel constructor must handle the
 * seven fields in the same order, because values are read back purely by position. CREATOR
 * rebuilds instances and also holds two state constants.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

data class Brief(
        var F_deadline : String,//截止时间
        var F_finish_num : Int,//完成班级人数
        var F_submit_status : Int,//练习的完成状态，0：未完成，1：已完成，2：待完成（当作业起始时间早于当前时间时，且作业没有完成，则把“未完成”设置为待完成状态）
        var F_title : String,//作业标题
        var F_is_available: Int,// 0:已结束 1:未结束
        var F_avg_score: Int,//平均分
        var F_is_writing: Int//是否写文  1：写 0：不写
) : Parcelable{
        /**
         * Read order must mirror writeToParcel exactly: strings first and fourth, ints in the
         * other five positions.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(F_deadline)
                parcel.writeInt(F_finish_num)
                parcel.writeInt(F_submit_status)
                parcel.writeString(F_title)
                parcel.writeInt(F_is_available)
                parcel.writeInt(F_avg_score)
                parcel.writeInt(F_is_writing)
        }

        /**
         * Zero means no special contents, such as file descriptors, are written.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * The companion is named CREATOR so Android finds the Parcelable.Creator it needs to
         * unparcel Brief.
         */
        companion object CREATOR : Parcelable.Creator<Brief> {
                /**
                 * Any code can read these constants, but only the companion can change them.
                 */
                var STATE_EXERCISE = 1
                        private set
                var STATE_SUBMITTED = 2
                        private set
                override fun createFromParcel(parcel: Parcel): Brief {
                return Brief(parcel)
        }

        override fun newArray(size: Int): Array<Brief?> {
                return arrayOfNulls(size)
        }
    }
}
