/*
 * Wraps a response number and message around a PunchTime payload.
 */
package com.dralatro.live.education.module.punch.data

data class PunchSignUpBean(
    val F_responseNo: Int,
    val F_responseMsg: String,
    val f_data: PunchTime
)
