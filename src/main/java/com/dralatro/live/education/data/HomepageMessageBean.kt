/*
 * Wraps the pinned and regular message arrays of one homepage response. Arrays compare by
 * reference, so equals, hashCode and toString here go by array contents.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

data class HomepageMessageBean(
    @SerializedName("top_histories")
    val topMessages: Array<HomepageMessage>?,
    @SerializedName("histories")
    val messages: Array<HomepageMessage>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomepageMessageBean) return false

        // Two null arrays count as equal, but a null array and an empty one do not.
        if (!topMessages.contentEquals(other.topMessages)) return false
        if (!messages.contentEquals(other.messages)) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array adds 0 to the hash.
        var result = topMessages?.contentHashCode() ?: 0
        result = 31 * result + (messages?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HomepageMessageBean(topMessages=${topMessages.contentToString()}, messages=${messages.contentToString()})"
    }

}
