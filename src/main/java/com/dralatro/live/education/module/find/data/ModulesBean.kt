/*
 * Response combining a status number and message with non-nullable credit store, experience
 * ranking, PK and punch entries.
 */
package com.dralatro.live.education.module.find.data

import com.dralatro.live.education.module.punch.data.PunchBonus
import com.dralatro.live.education.module.room.pk.data.PKBrief

data class ModulesBean(
    val F_responseNo: Int,
    val F_responseMsg: String,
    val credit: StoreModule,
    val experience_ranking: RankModule,
    val pk: PKBrief,
    val punch: PunchBonus
)
