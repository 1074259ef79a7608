/*
 * Pairs two PKSegment values, old and new, each carrying a name and star counts.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSegmentUpgrade(
    val old: PKSegment,
    val new: PKSegment
)
