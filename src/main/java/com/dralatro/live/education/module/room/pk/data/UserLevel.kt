/*
 * Holds a level number, its start and end bounds, and a current value.
 */
package com.dralatro.live.education.module.room.pk.data

data class UserLevel(val level: Int,
                     val range_start: Int,
                     val range_end: Int,
                     val current: Int)
