package com.dralatro.live.education.feature

/**
 * States of an in-class exercise, from answering through hidden.
 */
enum class ExerciseSatus {
    PARTICE, // 做题中
    SUBMITED, // 题已提交
    STATISTIC, // 展示统计结果中
    TIMEOUT, // 题已超时
    HIDDEN // 隐藏
}
