/*
 * Holds a user's uid, nickname, segment, activity and level; avatar defaults to an empty string
 * when omitted.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKUser(
    val uid: String,
    val nickname: String,
    val segment: PKSegment,
    val activity: Int,
    val level: UserLevel,
    val avatar: String = ""
)
