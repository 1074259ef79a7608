/*
 * A PK season's id, name, and its start and end times.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSeason(
    val sid: String,
    val name: String,
    val start_time: Long,
    val end_time: Long
)
