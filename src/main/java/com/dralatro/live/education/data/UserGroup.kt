/*
 * Wraps an optional GroupDetail with a response message and number.
 */
package com.dralatro.live.education.data

data class UserGroup(val F_data: GroupDetail? = null,
                     val F_responseMsg: String,
                     val F_responseNo: Int
)
