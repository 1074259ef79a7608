package com.dralatro.live.education.feature

/**
 * Stages of a live lesson, from setup to the end of the broadcast.
 */
enum class LivingStage {
    INIT, // 初始化
    BEFORE_LIVE, // 直播前
    LIVING, // 直播中
    MIDDLE_REST, // 中场休息
    EXERCISE, // 练习
    AFTER_LIVE // 直播结束
}
