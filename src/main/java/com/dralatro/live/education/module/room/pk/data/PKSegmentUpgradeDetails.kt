/*
 * Three nullable text fields that default to empty when omitted, though an explicit null is still
 * accepted.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSegmentUpgradeDetails(
    val segment_name: String? = "",
    val upgrade_condition: String? = "",
    val reward: String? = ""
)
