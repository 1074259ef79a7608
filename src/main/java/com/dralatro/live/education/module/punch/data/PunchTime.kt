/*
 * Immutable pair of values: a joined count and a total score.
 */
package com.dralatro.live.education.module.punch.data

data class PunchTime(val num_joined: Int, val score_total: Int)
