/*
 * Tag entry whose selected integer can be changed in place, unlike its name and id.
 */
package com.dralatro.live.education.data

data class LiveCourseScoreTip(
    val name:String,
    var selected:Int,
    val tag_id:Int
)
