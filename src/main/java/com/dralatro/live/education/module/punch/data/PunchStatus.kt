/*
 * Plain immutable holder for one punch entry's id, join flags and countdown value.
 */
package com.dralatro.live.education.module.punch.data

data class PunchStatus(
    val punch_id: String, 
    val join_state: Int, 
    val is_joined: Boolean, 
    val punched: Boolean, 
    val can_join: Boolean, 
    val count_down: Long)
