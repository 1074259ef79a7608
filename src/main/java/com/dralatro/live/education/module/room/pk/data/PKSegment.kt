/*
 * Describes a segment by its name, current star count and maximum star count.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSegment(
    val name: String,
    val stars_num: Int,
    val max_stars_num: Int
)
