/*
 * Holds the PK summary response: status code and message, current and last season with their
 * segments, and last-season reward receipt as an Int.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKBrief(
    val response_code: Int,
    val response_msg: String,
    val season: PKSeason?,
    val season_segment: PKSegment,
    val last_season: PKSeason?,
    val last_season_segment: PKSegment,
    val last_season_reward_received: Int
)
