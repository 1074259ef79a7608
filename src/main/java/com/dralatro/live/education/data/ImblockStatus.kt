/*
 * Carries two no-speaking times, one for c2c chat and one for group chat, and compares and hashes
 * by both.
 */
package com.dralatro.live.education.data

data class ImblockStatus(
    val c2cNoSpeakingTime: Int,
    val groupNoSpeakingTime: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImblockStatus) return false

        if (c2cNoSpeakingTime != other.c2cNoSpeakingTime) return false
        if (groupNoSpeakingTime != other.groupNoSpeakingTime) return false

        return true
    }

    /**
     * Order matters: c2c 60 with group 0 hashes to 31*60+0 = 1860, while c2c 0 with group 60 gives
     * 60.
     */
    override fun hashCode(): Int {
        var result = c2cNoSpeakingTime
        result = 31 * result + groupNoSpeakingTime
        return result
    }

    override fun toString(): String {
        return "ImblockStatus(c2cNoSpeakingTime=$c2cNoSpeakingTime, groupNoSpeakingTime=$groupNoSpeakingTime)"
    }

}
