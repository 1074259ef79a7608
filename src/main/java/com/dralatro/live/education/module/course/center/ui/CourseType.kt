/*
 * Holds two compile-time integer codes, 0 and 1, naming course types.
 */
package com.dralatro.live.education.module.course.center.ui

object CourseType {
    const val TYPE_SYNC_COURSE = 0
    const val TYPE_EXPIRE_COURSE = 1
}
