/*
 * Links an integer subject code to a float win rate, with no range enforced here.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSubjectWinRate(
    val subject: Int,
    val win_rate: Float
)
