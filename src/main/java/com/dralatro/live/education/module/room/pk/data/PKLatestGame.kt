/*
 * Holds a game name together with its result text, both as plain strings.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKLatestGame(val game_name: String, val result: String)
