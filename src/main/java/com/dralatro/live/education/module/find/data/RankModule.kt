/*
 * Experience-ranking module entry, holding only the user's rank as an integer.
 */
package com.dralatro.live.education.module.find.data

data class RankModule(
    val user_rank: Int
)
