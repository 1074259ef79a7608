/*
 * Wraps the list of GiftType entries in a single gifts field.
 */
package com.dralatro.live.education.module.punch.data

data class GiftTypes(
        val gifts: List<GiftType>
)
