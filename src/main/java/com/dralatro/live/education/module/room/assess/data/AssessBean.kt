package com.dralatro.live.education.module.room.assess.data

/**
 * 点评信息
 * @param review 点评
 * @param tags 标签
 */
data class AssessBean(
        val response_code: Int,
        val response_msg: String,
        val review: AssessReview,
        val tags: ArrayList<AssessTag>,
        val add_credit: Int,
        val add_exp: Int
)
