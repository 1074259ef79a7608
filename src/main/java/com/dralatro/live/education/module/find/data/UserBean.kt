/*
 * Holds one user's identity, location, experience, ranking, worn medals and badge as an immutable
 * data class.
 */
package com.dralatro.live.education.module.find.data

import com.dralatro.live.education.module.medal.data.MedalBean
import java.util.ArrayList

data class UserBean(
    val uid: String,
    val avatar: String,
    val account: String,
    val nickname: String,
    val realname: String,
    val province_name: String,
    val city_name: String,
    val district: String,
    val exp: Int,
    val ranking: Int,
    val wearing_medals: ArrayList<MedalBean>,
    val badge: BadgeBean
)
