package com.dralatro.live.education.data

/**
 * ClassScheduleLesson's option builders only ever emit HANDOUT and REPLAY.
 */
enum class ClassScheduleLessonOptionType {
    HANDOUT, // 讲义
    HOMEWORK, // 作业
    STUDY_REPORT, // 学习报告
    REPLAY, // 精彩回放
    LIVING, // 上课
    FINISH_REPORT // 结课报告
}
