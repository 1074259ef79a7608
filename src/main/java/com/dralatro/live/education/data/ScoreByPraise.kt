package com.dralatro.live.education.data

/**
 * 老师表扬时，根据表扬对象课堂，给对应对象的总得分增加智学币
 */
data class ScoreByPraise(
    val student_id: String,  // 被老师表扬的对象
    val student_name: String,  // 被老师表扬的对象
    val praise_reason: String = "",  //备注
    val reward_score: Int  // 给被表扬对象加的智学币数量
)
