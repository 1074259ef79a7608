/*
 * Pairs a response code and message with one user's avatar, level, nickname, numeric uid, vip data
 * and worn medals.
 */
package com.dralatro.live.education.module.find.data

import com.dralatro.live.education.module.medal.data.MedalBean
import com.dralatro.live.education.module.room.pk.data.UserLevel
import java.util.ArrayList

/**
 * Generated equals compares the medal list by content, so separate lists with equal medals still
 * match.
 */
data class UserInfoBean(val response_code: Int,
                        val response_msg: String,
                        val avatar: String,
                        val level: UserLevel,
                        val nickname: String,
                        val uid: Int,
                        val vip: Vip,
                        val wearing_medals: ArrayList<MedalBean>)
