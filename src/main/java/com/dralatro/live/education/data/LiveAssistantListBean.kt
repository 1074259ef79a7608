/*
 * Wraps an array of LiveAssistantBean values and compares wrappers by array contents.
 */
package com.dralatro.live.education.data

data class LiveAssistantListBean(val F_assistant: Array<LiveAssistantBean>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LiveAssistantListBean

        // Arrays otherwise compare by identity, so contentEquals checks element by element
        // instead.
        if (!F_assistant.contentEquals(other.F_assistant)) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode keeps the hash consistent with the content-based equals.
        return F_assistant.contentHashCode()
    }
}
