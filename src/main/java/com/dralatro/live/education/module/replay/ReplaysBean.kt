/*
 * Response body of the replay-list request: status fields, the outdated flag and the replays.
 */
package com.dralatro.live.education.module.replay

import java.util.ArrayList

data class ReplaysBean(
        val F_responseMsg: String,
        val F_responseNo: Int,
        val is_outdated: Int,     //是否过期，1是0否
        val replays: ArrayList<Replay>
)
