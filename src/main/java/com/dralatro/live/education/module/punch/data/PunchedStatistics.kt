/*
 * Immutable pair of values: a punched count and a punched score.
 */
package com.dralatro.live.education.module.punch.data

data class PunchedStatistics(val num_punched: Int, val score_punched: Int)
