/*
 * Describes one gift by its type key, name, image string and score.
 */
package com.dralatro.live.education.module.punch.data

data class GiftType(
        val gift_type: String,
        val gift_name: String,
        val gift_image: String,
        val gift_score: Int
)
