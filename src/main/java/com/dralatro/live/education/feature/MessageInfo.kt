/*
 * Holds a student's name, avatar and id, which Gson reads from snake_case JSON fields, each
 * defaulting to empty.
 */
package com.dralatro.live.education.feature

import com.google.gson.annotations.SerializedName

data class MessageInfo(
    @SerializedName("student_name") val student_name: String = "",
    @SerializedName("student_avatar") val student_avatar: String = "",
    @SerializedName("student_id") val student_id: String = ""
)
