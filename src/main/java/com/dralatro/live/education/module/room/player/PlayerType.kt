/*
 * Integer codes that LivePlayerManager uses to choose which player to build.
 */
package com.dralatro.live.education.module.room.player

object PlayerType {
    const val PLAYER_EXO = 1
    const val PLAYER_ALI = 2
}
