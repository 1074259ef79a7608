package com.dralatro.live.education.feature

/**
 * Declared in lifecycle order, IDLE then LIVING then END. Reordering changes the ordinal values.
 */
enum class LiveStatus {

    IDLE, //未直播闲置状态,初始状态
    LIVING, //直播进行中...
    END //直播结束
}
