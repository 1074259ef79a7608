package com.dralatro.live.education.data

import cn.dorvemex.exerciseanalysis.bean.AnswerBean

/**
 * 提交的答题数据
 */
data class SubmitBean(val answer: ArrayList<AnswerBean>, val order: Int, val elapsed_time: Int)
