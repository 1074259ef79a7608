/*
 * Immutable holder for a user's PK profile: response code and message, season, segment with
 * inherit and upgrade details, match and win counts, per-subject win rates.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKUserInfoBean(
    val latest_game: PKLatestGame?,
    val pk_enabled: Int,
    val response_code: Int,
    val response_msg: String,
    val season: PKSeason,
    val season_segment: PKSegment,
    val segment_inherit_details: ArrayList<PKSegmentInheritDetails>,
    val segment_upgrade_details: ArrayList<PKSegmentUpgradeDetails>,
    val pk_num: Int,
    val pk_winned_num: Int,
    val subject_win_rate: ArrayList<PKSubjectWinRate>
)
