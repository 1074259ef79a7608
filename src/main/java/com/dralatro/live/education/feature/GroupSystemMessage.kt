/*
 * Gson-mapped group system message that pairs a numeric type with an optional ContentBody and an
 * optional LiveCmd extension, both null when absent.
 */
package com.dralatro.live.education.feature

import com.google.gson.annotations.SerializedName
import com.dralatro.live.education.mq.LiveCmd

data class GroupSystemMessage(
    @SerializedName("message_type")
    val messageType: Int = 0,
    @SerializedName("content")
    val contentBody: ContentBody? = null,
    @SerializedName("ext")
    val ext: LiveCmd? = null
) {
    /**
     * Leaves ext out of the text.
     */
    override fun toString(): String {
        return "GroupSystemMessage(messageType=$messageType, contentBody=$contentBody)"
    }
}
