/*
 * Mutable holder of three strings, with data-class equals, hashCode and copy.
 */
package com.dralatro.live.education.data

data class FTutorListBean (
    var F_id : String,
    var F_name : String,
    var F_avatar : String
)
