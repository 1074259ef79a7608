/*
 * Carries one PK game's ids, season id, state string, and subject and grade codes.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKGame(val id: String, val game_name: String, val season_id: String,
                  val state: String, val subject: Int, val grade: Int)
