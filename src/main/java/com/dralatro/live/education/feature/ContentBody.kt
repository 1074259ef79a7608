/*
 * Gson-mapped body of a group system message. Every property has a default, so Kotlin gives the
 * class a no-argument constructor that Gson can use.
 */
package com.dralatro.live.education.feature

import com.google.gson.annotations.SerializedName

data class ContentBody(
    @SerializedName("duration")
    val duration: Long = 0L,
    @SerializedName("praise_score")
    val praise_score: Int = 0,
    @SerializedName("block_type")
    val blockType: Int = 0,
    @SerializedName("desc1")
    val description: String = "",
    @SerializedName("student_name")
    val student_name: String = "",
    @SerializedName("desc2")
    val secondlyDescription: String = ""
)
