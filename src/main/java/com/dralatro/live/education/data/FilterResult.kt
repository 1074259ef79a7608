/*
 * Read-only value holder with five fields and data-class equality and copy.
 */
package com.dralatro.live.education.data

data class FilterResult (
    val patchIsExist: Boolean,
    val fileLink: String,
    val fileMd5: String,
    val response_code: Long,
    val response_msg: String
)
