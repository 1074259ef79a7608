package com.dralatro.live.education.feature

/**
 * Constants run from lowest to highest quality.
 */
enum class LiveStreamQuality {
    /** 低质量视频 */
    LOW,
    /** 标准质量视频 */
    NORMAL,
    /** 高质量视频 */
    HIGH
}
