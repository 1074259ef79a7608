/*
 * Groups the user's PK activity with the opponent's, which may be null, plus whether PK is
 * enabled.
 */
package com.dralatro.live.education.module.room.statistics.data

data class PKInfo(val opponent: PKActivityInfo?, val user: PKActivityInfo, val pk_enabled: Boolean)
