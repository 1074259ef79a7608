/*
 * Fixed string codes naming PK outcomes: no match, win, lose, draw.
 */
package com.dralatro.live.education.module.room.pk.ui.dialog

/**
 * pk 状态
 */
object PKConfig {

    val PK_STATE_NO_MATCH = "nomatch"
    val PK_STATE_WIN = "win"
    val PK_STATE_LOSE = "lose"
    val PK_STATE_DRAW = "draw"

}
