/*
 * Response holding a newcomer flag beside a numeric response code and message.
 */
package com.dralatro.live.education.module.credit.data

data class NewUserBean(
    val is_newcomer: Boolean,
    val response_code: Int,
    val response_msg: String
)
