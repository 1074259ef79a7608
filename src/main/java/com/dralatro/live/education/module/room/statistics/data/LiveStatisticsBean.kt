/*
 * Holds the statistics response: status code and message, live id, viewer details and PK details.
 */
package com.dralatro.live.education.module.room.statistics.data

data class  LiveStatisticsBean(val response_code: Int, val response_msg: String, val live_id: String, val long: Int, val viewer_info: ViewerInfo, val pk_info: PKInfo)
