/*
 * Integer codes for background kinds, live status and topic kinds, plus a schedule bean that Gson
 * fills from the date_detail and recommend_message keys.
 */
package com.dralatro.live.education.data

import com.google.gson.annotations.SerializedName

const val BG_HOMEWORK = 0x100
const val BG_HANDOUT = 0x101
const val BG_STUDY_REPORT = 0x102
const val BG_REPLAY = 0x103
const val BG_FINISH_REPORT = 0x104
/**
 * 直播状态
 */
const val LIVE_STATUS_LIVING = 1


data class ClassScheduleBean (
        @SerializedName("date_detail")
        val dateDetail: DateDetailBean,
        @SerializedName("recommend_message")
        val recommendMessages: Array<HomepageMessage>
) {
    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a subclass instance never equals this bean.
        if (javaClass != other?.javaClass) return false

        other as ClassScheduleBean

        if (dateDetail != other.dateDetail) return false
        if (!recommendMessages.contentEquals(other.recommendMessages)) return false

        return true
    }

    override fun hashCode(): Int {
        // Computed as date hash times 31 plus the array content hash, so beans equal by content
        // share a hash.
        return dateDetail.hashCode() * 31 + recommendMessages.contentHashCode()
    }
}

/**
 * Topic codes are not ascending in declaration order: finished is 2 and unfinished is 3.
 */
const val TOPIC_COURSER = 1
const val TOPIC_UNFINISH = 3
const val TOPIC_FINISHED = 2
