/*
 * Response envelope holding a response number, a message and a NextPunchData payload.
 */
package com.dralatro.live.education.module.punch.data

data class NextPunchInfo(
        val F_responseNo: Int,
        val F_responseMsg: String,
        val F_data: NextPunchData
)
