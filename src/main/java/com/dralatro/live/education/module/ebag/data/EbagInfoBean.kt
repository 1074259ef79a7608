/*
 * Immutable record of a student_id, out_id, from, nickname and avatar, all as non-null strings.
 */
package com.dralatro.live.education.module.ebag.data

data class EbagInfoBean(val student_id: String, val out_id: String, val from: String, val nickname: String, val avatar: String)
