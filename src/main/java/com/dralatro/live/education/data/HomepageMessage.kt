/*
 * Holds one homepage message as Gson maps it from its JSON keys, with a type derived from rawType
 * and two mutable display fields. Equality and hashing use only id and rawType, so messages
 * sharing that pair count as one in sets, maps and list lookups, whatever their other fields hold.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class HomepageMessage(
    @SerializedName("message_id")
    val id: Int = 0,
    @SerializedName("timestamp")
    val timestamp: Long,// 时间戳
    @SerializedName("timestamp_format")
    val timestampFormat: String = "",

    @SerializedName("subject_id")
    val subject: Int = -1,

    @SerializedName("message_content")
    val content: String = "",

    // 消息类型
    @SerializedName("message_type")
    val rawType: Int,

    @SerializedName("message_ext_id")
    val extId: String = "",

    @SerializedName("message_course_id")
    val courseId: String? = null,

    @SerializedName("message_course_name")
    val courseName: String? = null,

    @SerializedName("message_lesson_id")
    val lessonId: String? = null,

    @SerializedName("message_lesson_name")
    val lessonName: String? = null,

    @SerializedName("message_lesson_handout")
    val handout: String? = null
) {
    /**
     * The POSITION values are the ones position takes.
     */
    companion object {
        const val TYPE_TIMESTAMP = 1
        const val POSITION_MIDDLE = 0
        const val POSITION_FIRST = 1
        const val POSITION_LAST = 2
    }

    /**
     * Set after construction, outside the constructor, so copy() and componentN() leave it at
     * POSITION_MIDDLE. It still feeds toString.
     */
    var position: Int = POSITION_MIDDLE

    /**
     * Settable after construction, and left out of equals and hashCode.
     */
    var topMessage: Boolean = false

    /**
     * Recomputed on every read: rawType 306 gives HANDOUT, and a code fromRaw does not list, such
     * as 999, gives UNKNOWN.
     */
    val type: HomepageMessageType
        get() = HomepageMessageType.fromRaw(rawType)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, not just pass an is-check.
        if (javaClass != other?.javaClass) return false

        other as HomepageMessage

        // Two messages with id 7 and rawType 301 are equal even if their content or timestamp
        // differ.
        if (id != other.id) return false
        if (rawType != other.rawType) return false

        return true
    }

    /**
     * Built from id and rawType only, the fields equals compares, so equal messages hash alike.
     */
    override fun hashCode(): Int {
        // For id 7 and rawType 301 this gives 31*7+301 = 518.
        var result = id
        result = 31 * result + rawType
        return result
    }

    override fun toString(): String {
        // Prints position and topMessage, but leaves out handout.
        return "HomepageMessage(id=$id, timestamp=$timestamp, timestampFormat='$timestampFormat', " +
                "subject=$subject, content='$content', rawType=$rawType, extId='$extId', " +
                "courseId=$courseId, courseName=$courseName, lessonId=$lessonId, " +
                "lessonName=$lessonName, position=$position, topMessage=$topMessage)"
    }

}
