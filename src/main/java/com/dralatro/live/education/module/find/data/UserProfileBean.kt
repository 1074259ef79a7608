/*
 * Combines a response number and message with a user's nickname, avatar, credit, season segment,
 * level, membership and worn medals.
 */
package com.dralatro.live.education.module.find.data

import com.dralatro.live.education.module.medal.data.MedalBean
import com.dralatro.live.education.module.room.pk.data.PKSegment
import com.dralatro.live.education.module.room.pk.data.UserLevel
import java.util.ArrayList

/**
 * Each property is a val, but the medal ArrayList stays mutable, so changing its contents changes
 * equality results.
 */
data class UserProfileBean(val F_responseNo: Int,
                           val F_responseMsg: String,
                           val nickname: String,
                           val avatar: String,
                           val credit: Int,
                           val current_season_segment: PKSegment,
                           val level: UserLevel,
                           val membership: Vip,
                           val wearing_medals: ArrayList<MedalBean>)
