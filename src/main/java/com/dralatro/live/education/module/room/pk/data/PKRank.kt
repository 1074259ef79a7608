/*
 * One player's ranking entry with identity, city, level, segment and rank.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKRank(
    val uid: String,
    val nickname: String,
    val avatar: String,
    val city_name: String,
    val level: UserLevel,
    val segment: PKSegment,
    val rank: Int
)
