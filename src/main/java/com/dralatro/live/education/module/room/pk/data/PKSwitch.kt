/*
 * Holds a response code and message plus pk_enabled, which is typed as an Int rather than a
 * Boolean.
 */
package com.dralatro.live.education.module.room.pk.data

data class PKSwitch(
    val response_code: Int,
    val response_msg: String,
    val pk_enabled: Int
)
