/*
 * Carries one snapshot of a live session's state as an immutable value: durations, counters, push,
 * exam, mute, closure and hand-up flags, responder state and IDs, and the live ID. Being a data
 * class, it gets value equality, copy and component functions over all fourteen constructor
 * fields.
 */
package com.dralatro.live.education.data

/**
 * @param long        无视频流的时长
 * @param pushLong    推流时长
 * @param isPush      是否推流
 * @param isExamBegin 是否考试时间
 * @param isSilence   是否静音
 * @param noStreamLive 无视频流
 */
data class LivePushLongBean(
    val long: Int,
    val pushLong: Int,
    val clock_in: Int,
    val count: Int,
    val isPush: Boolean,
    val isExamBegin: Boolean,
    val isSilence: Boolean,
    val isLiveClosed: Boolean,
    val isHandUpBegin: Boolean,
    val responderState: Int,
    val noStreamLive: Int,
    val responderID: String,
    val responderExamState: Int,
    val live_id: String
) {
    /**
     * Prints only a subset of the fields: pushLong, clock_in and responderID are left out, so log
     * lines built from this text will not show them.
     */
    override fun toString(): String {
        return "LivePushLongBean(long=$long, count=$count" +
                ", isPush=$isPush, isExamBegin=$isExamBegin, isSilence=$isSilence" +
                ", isLiveClosed=$isLiveClosed, isHandUpBegin=$isHandUpBegin" +
                ", responderState=$responderState, noStreamLive=$noStreamLive" +
                ", responderExamState=$responderExamState" +
                " ,live_id=$live_id)"
    }
}
