package com.dralatro.live.education.module.room.assess.data

/**
 * 点评
 * @param live_id 直播id
 * @param student_id 学生id
 * @param rating 评价
 * @param aspect_ratings 标签评价
 * @param comment 评论
 * @param anonymous 是否匿名
 */
data class AssessReview(
        val live_id: String,
        val student_id: String,
        val rating: Int,
        val aspect_ratings: ArrayList<AssessAspectRatings>,
        val comment: String,
        val anonymous: Boolean
)
