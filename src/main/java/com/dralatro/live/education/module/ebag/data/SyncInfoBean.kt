/*
 * Immutable record pairing an F_responseMsg string and an F_responseNo integer code with a
 * student_id string.
 */
package com.dralatro.live.education.module.ebag.data

data class SyncInfoBean(val F_responseMsg: String, val F_responseNo: Int, val student_id: String)
