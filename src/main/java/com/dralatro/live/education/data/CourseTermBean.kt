/*
 * Carries one course term's display, pricing, enrollment and staff data, and lets Android pass it
 * between components as a Parcelable. writeToParcel flattens the fields into a Parcel, and the
 * Parcel constructor, reached through CREATOR.createFromParcel, reads them back in the same
 * sequence. Parcel values carry no field names, so the two sequences of calls must stay aligned
 * field by field.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

// 课程
class CourseTermBean : Parcelable {

    var F_id: String? = "" //课程唯一ID（系列课id表示系列课的课次id、普通课id表示课程id）
    var F_title: String? = "" //课程名称（课程内容描述）
    var F_kind: String? = "" //课程类别
    var F_price_type: String = "" //价格类型（RMB、美金、等级豆、积分）
    var F_price_sub: String = ""
    var F_expiry_date: String? = "" //到期时间（服务结束时间）
    var F_teacher: MutableList<Teacher>? = mutableListOf()  //课程主讲老师
    var F_services: MutableList<String>? = mutableListOf()  //课程主要教学内容，例如课堂练习 课后巩固训练等
    var F_first_course_id: String? = "" //课程历史课id，（暂时认为它表示课堂id）
    var F_start_time: String = "" //课程开始时间
    var F_end_time: String = "" //课程结束时间
    var F_livestart: String = ""            // 互动课开始时间
    var F_liveend: String = ""              // 互动课结束时间
    var F_assistant: MutableList<Teacher>? = mutableListOf()          // 互动课 辅导老师
    var F_subject_id = 0//= 1:语文 2：数学 3：英语
    var F_price = 0//价格
    var F_origin_price = 0//原价（RMB、美金、等级豆、积分）
    var F_class_student_num: Int = 0//0无人、1一对一、3三人班、5五人班、10十人班
    var F_student_num = 0//课程人数
    var F_student_num_limit = 0//0不限制,其他按实际限制人数
    var F_is_ordered =
        0//是否已报名（1已报名、2已学完、3已学完过期，其他-未报名）
    var F_is_recommend = 0//是否推荐（0暂时无推荐、其他推荐）
    var F_is_hot = 0//是否热门（0没推荐、其他推荐）
    var F_is_new = 0//是否新课（0没推荐、其他推荐）
    var F_display_course_list = 0//课程列表是否展示（0不展示、1展示）

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value into the wrong field, or read an int where a string was written.
     */
    constructor(parcel: Parcel) {
        F_id = parcel.readString()
        F_title = parcel.readString()
        F_subject_id = parcel.readInt()
        F_price = parcel.readInt()
        F_origin_price = parcel.readInt()
        F_class_student_num = parcel.readInt()
        F_student_num = parcel.readInt()
        F_student_num_limit = parcel.readInt()
        F_is_ordered = parcel.readInt()
        F_is_recommend = parcel.readInt()
        F_is_hot = parcel.readInt()
        F_is_new = parcel.readInt()
        F_kind = parcel.readString()
        // readString can return null, so the non-null String fields fall back to "" while the
        // nullable ones keep the null.
        F_price_type = parcel.readString() ?: ""
        F_price_sub = parcel.readString() ?: ""
        F_expiry_date = parcel.readString()
        // Teacher lists are rebuilt with Teacher.CREATOR; a list that was written as null comes
        // back as null rather than empty.
        F_teacher = parcel.createTypedArrayList(Teacher.CREATOR)
        F_services = parcel.createStringArrayList()
        F_display_course_list = parcel.readInt()
        F_first_course_id = parcel.readString()
        F_livestart = parcel.readString() ?: ""
        F_liveend = parcel.readString() ?: ""
        F_assistant = parcel.createTypedArrayList(Teacher.CREATOR)
        F_start_time = parcel.readString() ?: ""
        F_end_time = parcel.readString() ?: ""

    }

    /**
     * Ints and strings are written interleaved, so a new field must be added at the same position
     * here and in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(F_id)
        parcel.writeString(F_title)
        parcel.writeInt(F_subject_id)
        parcel.writeInt(F_price)
        parcel.writeInt(F_origin_price)
        parcel.writeInt(F_class_student_num)
        parcel.writeInt(F_student_num)
        parcel.writeInt(F_student_num_limit)
        parcel.writeInt(F_is_ordered)
        parcel.writeInt(F_is_recommend)
        parcel.writeInt(F_is_hot)
        parcel.writeInt(F_is_new)
        parcel.writeString(F_kind)
        parcel.writeString(F_price_type)
        parcel.writeString(F_price_sub)
        parcel.writeString(F_expiry_date)
        // writeTypedList needs Teacher to be Parcelable and pairs with createTypedArrayList on
        // read.
        parcel.writeTypedList(F_teacher)
        parcel.writeStringList(F_services)
        parcel.writeInt(F_display_course_list)
        parcel.writeString(F_first_course_id)
        parcel.writeString(F_livestart)
        parcel.writeString(F_liveend)
        parcel.writeTypedList(F_assistant)
        parcel.writeString(F_start_time)
        parcel.writeString(F_end_time)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR so the Android framework can find it when unparceling
     * this type.
     */
    companion object CREATOR : Parcelable.Creator<CourseTermBean> {
        override fun createFromParcel(parcel: Parcel): CourseTermBean {
            return CourseTermBean(parcel)
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<CourseTermBean?> {
            return arrayOfNulls(size)
        }
    }
}
