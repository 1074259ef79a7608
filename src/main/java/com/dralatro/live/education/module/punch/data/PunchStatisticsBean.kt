/*
 * Pairs a response number and message with a PunchStatistics payload.
 */
package com.dralatro.live.education.module.punch.data

data class PunchStatisticsBean(
    val F_responseNo: Int,
    val F_responseMsg: String,
    val F_data: PunchStatistics
)
