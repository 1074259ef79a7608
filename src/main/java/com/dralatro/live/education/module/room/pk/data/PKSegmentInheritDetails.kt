/*
 * Pairs the last segment name with the inherited segment name, both non-null strings.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSegmentInheritDetails(
    val last_segment_name: String,
    val inherit_segment_name: String
)
