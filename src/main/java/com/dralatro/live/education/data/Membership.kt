/*
 * Holds a membership status with its expiry and creation times as Long values.
 */
package com.dralatro.live.education.data

data class Membership(
    val membership_status: Int,
    val expire_at: Long,
    val created_time: Long
)
