/*
 * Gson-mapped chat-ban message, whose JSON keys map through SerializedName onto content, type,
 * message content and student info.
 */
package com.dralatro.live.education.feature

import com.google.gson.annotations.SerializedName

data class LiveChatBan(
        @SerializedName("content")
        val contentBody: ContentBody?,
        @SerializedName("message_type")
        val messageType: Int = 0,
        @SerializedName("message_content")
        val messageContent: MessageContent?,
        @SerializedName("student_info")
        val studentInfo: MessageInfo?) {

    /**
     * Prints only contentBody and messageType, so messageContent and studentInfo stay out of the
     * string.
     */
    override fun toString(): String {
        return "LiveChatBan(contentBody=$contentBody, messageType=$messageType)"
    }
}
