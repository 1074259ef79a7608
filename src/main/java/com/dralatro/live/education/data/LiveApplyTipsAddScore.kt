/*
 * Immutable value holding a recorded flag plus integer score and experience amounts.
 */
package com.dralatro.live.education.data

data class LiveApplyTipsAddScore(val recorded: Boolean, val add_score: Int, val add_experience: Int)
