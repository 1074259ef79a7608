/*
 * Holds one aspect's integer rating, as listed in AssessReview.aspect_ratings.
 */
package com.dralatro.live.education.module.room.assess.data

data class AssessAspectRatings(
        val aspect: String,
        val name: String,
        val type: String,
        val rating: Int
)
