/*
 * Holds a user profile response whose fields Gson matches by their SerializedName keys, so Kotlin
 * names such as orderedCourseNum can differ from the JSON keys.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName
import com.dralatro.live.education.module.medal.data.MedalBean

/**
 * orderedCourseNum and studyCourseNum default to 0 when Kotlin code builds a profile without them.
 */
data class UserProfile(@SerializedName("F_responseMsg") val F_responseMsg: String,
                       @SerializedName("F_responseNo") val F_responseNo: Int,
                       @SerializedName("nickname") val nickname: String,
                       @SerializedName("avatar") val avatar: String,
                       @SerializedName("level") val level: Int,
                       @SerializedName("ordered_course_num") val orderedCourseNum: Int = 0,
                       @SerializedName("study_course_num") val studyCourseNum: Int = 0,
                       @SerializedName("study_point") val studyPoint: Int,
                       @SerializedName("wearing_medals") val wearing_medals: ArrayList<MedalBean>) {

    /**
     * Replaces the generated toString, so the response message, response number and wearing_medals
     * list are left out of the text.
     */
    override fun toString(): String {
        return "UserProfile(nickname='$nickname', avatar='$avatar', level=$level, orderedCourseNum=$orderedCourseNum, studyCourseNum=$studyCourseNum, studyPoint=$studyPoint)"
    }
}
