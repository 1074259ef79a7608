/*
 * Mutable holder of answer results, with answer lists, correct and finished counts, rank, duration
 * text and score.
 */
package com.dralatro.live.education.data

import cn.dorvemex.exerciseanalysis.bean.AnswerBean

data class LiveAnswerStatistic(
        var answer: List<AnswerBean>,
        var F_correct_num: Int,
        var F_finish_num: Int,
        var F_rank: Int,
        var F_answer: Array<UserAnswerBean>,
        var F_finish_duration: String,//完成作业花费时间
        var F_score: Int
)
