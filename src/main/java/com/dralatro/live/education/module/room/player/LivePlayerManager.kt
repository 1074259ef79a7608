/*
 * Picks the live player for a lesson from a type code. It returns the EXO fragment for PLAYER_EXO,
 * which is the default. Any other value, including PLAYER_ALI, gives the Ali fragment.
 */
package com.dralatro.live.education.module.room.player

import com.dralatro.live.education.module.room.player.aliyun.AliPlayerFragment
import com.dralatro.live.education.module.room.player.exo.EXOPlayerFragment

object LivePlayerManager {

    fun newPlayerInstance(lessonId: String, playerType: Int = PlayerType.PLAYER_EXO): LivePlayer? {
        return when (playerType) {
            PlayerType.PLAYER_EXO -> EXOPlayerFragment.newInstance(lessonId)
            else -> AliPlayerFragment.newInstance(lessonId)
        }
    }
}
