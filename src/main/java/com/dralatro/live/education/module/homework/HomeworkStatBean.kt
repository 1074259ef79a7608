/*
 * Holds one lesson's homework statistics and lets them be passed as a Parcelable, for example
 * inside a fragment's arguments. writeToParcel and the Parcel constructor must handle the fields
 * in the same order and with the same types. CREATOR rebuilds instances by calling that
 * constructor.
 */
package com.dralatro.live.education.module.homework

import android.os.Parcel
import android.os.Parcelable

data class HomeworkStatBean(

        val response_code: Int,

        val response_msg: String,

        val lesson_title: String,
        //平均用时
        val avg_elapsed_time: Int,
        //平均得分
        val avg_score: Int,
        //本次作业是否已提交
        val is_submitted: Boolean,

        val is_writing: Int,

        val submitted_status: Int,
        //已提交学生人数
        val submitted_student_num: Int,
        //本次作业正确率
        val exam_correct_rate: Float,
        //本次作业掌握知识点情况
        val exam_keypoints_mastered_comment: String

) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. The !! make a null string
     * in the parcel throw a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(response_code)
        parcel.writeString(response_msg)
        parcel.writeString(lesson_title)
        parcel.writeInt(avg_elapsed_time)
        parcel.writeInt(avg_score)
        // Written as 1 or 0 to match the byte check in the constructor.
        parcel.writeByte(if (is_submitted) 1 else 0)
        parcel.writeInt(is_writing)
        parcel.writeInt(submitted_status)
        parcel.writeInt(submitted_student_num)
        parcel.writeFloat(exam_correct_rate)
        parcel.writeString(exam_keypoints_mastered_comment)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeworkStatBean> {
        override fun createFromParcel(parcel: Parcel): HomeworkStatBean {
            return HomeworkStatBean(parcel)
        }

        override fun newArray(size: Int): Array<HomeworkStatBean?> {
            // Every entry starts out as null.
            return arrayOfNulls(size)
        }
    }

}
