package com.dralatro.live.education.module.room.player

/**
 * A player contract that switches the stream to the quality option at the given index.
 */
interface LivePlayer {

    /**
     * 选择指定清晰度
     * [index] 下标
     */
    fun selectPlayerQuality(index: Int)
}
