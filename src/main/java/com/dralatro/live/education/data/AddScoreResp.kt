/*
 * Immutable value holder of one Boolean and four Int fields, compared field by field.
 */
package com.dralatro.live.education.data

data class AddScoreResp(
        val recorded: Boolean,
        val add_experience: Int,
        val add_score: Int,
        val add_num: Int,
        val add_limit: Int
)
