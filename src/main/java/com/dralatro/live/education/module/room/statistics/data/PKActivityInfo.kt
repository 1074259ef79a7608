/*
 * Ties a uid to its activity value and its PKSegment.
 */
package com.dralatro.live.education.module.room.statistics.data

import com.dralatro.live.education.module.room.pk.data.PKSegment

data class PKActivityInfo(val activity: Int, val segment: PKSegment, val uid: String)
