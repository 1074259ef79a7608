/*
 * Ranking response holding a status code, a message, a user list and an optional user.
 */
package com.dralatro.live.education.module.find.data

import java.util.ArrayList

data class ExpRankItemBean(
    val response_code: Int,
    val response_msg: String,
    val ranking: ArrayList<UserBean>,
    val user: UserBean?
)
