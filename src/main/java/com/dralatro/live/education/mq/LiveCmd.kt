/*
 * Holds one command message for a live session, with each field bound to its JSON key through
 * Gson's SerializedName annotations. The cmd field carries a command code as a plain string, and
 * the companion object lists the codes as constants.
 */
package com.dralatro.live.education.mq

import com.google.gson.annotations.SerializedName

/**
 * The cid and ext fields default to empty strings when this class is built in Kotlin without them,
 * while lid, cmd, time and sid must always be supplied.
 */
class LiveCmd(
    @SerializedName("cid") val cid: String = "",
    @SerializedName("lid") val lid: String,
    @SerializedName("cmd") val cmd: String,
    @SerializedName("time") val time: Long,
    @SerializedName("sid") val sid: String,
    @SerializedName("ext") val ext: String = ""
) {

    /**
     * Prints all six fields in declaration order and quotes the string fields, which keeps empty
     * values visible in logs.
     */
    override fun toString(): String {
        return "LiveCmd(cid='$cid', lid='$lid', cmd='$cmd', time=$time, sid='$sid', ext='$ext')"
    }

    /**
     * The constants are only string codes to compare against cmd, and they are grouped by the
     * existing comments into notification commands and message updates.
     */
    companion object {
        //直播通知命令
        const val CMD_ONLINE_NUMBER_CHANGED = "online_num"
        const val CMD_LESSON_SUSPEND_CHANGED = "lesson_suspend_changed"

        //直播消息更新
        const val CMD_PUNCH_OPEN = "clock_in_open"//打开打卡
        /**
         * Each constant's value is the exact wire string, so renaming a constant is harmless but
         * changing its value breaks matching.
         */
        const val CMD_PUNCH_PROGRESS = "clock_in_progress"//打卡进度
        const val CMD_RTN_APPLY = "rtn_apply"//连麦
        const val CMD_SILENCE = "silence"//静音
        const val CMD_NOISE = "noise"//取消静音
        const val CMD_HAND_UP = "hand_up"//点亮小手
        const val CMD_HAND_DOWN = "hand_down"//熄灭小手
        const val CMD_CLOSE = "close"//直播结束
        const val CMD_ACTIVITY = "activity_baseline"//活跃基线
        const val CMD_EXAM_START = "exam_start"//考试提交
        const val CMD_RESPONDER_OPEN = "responder_open"//抢答器开启
        const val CMD_RESPONDER_CLOSE = "responder_close"//抢答器关闭
        const val CMD_1ST_START = "1st_start"//第一轮抢答开始
        const val CMD_1ST_END = "1st_end"//第一轮抢答结束
        const val CMD_2ST_START = "2nd_start"//第二轮抢答开始
        const val CMD_2ST_END = "2nd_end"//第二轮抢答结束
        const val CMD_HAND_UP_START = "hand_up_start"    //小手开始点亮
        const val CMD_HAND_UP_END = "hand_up_end"    //小手结束点亮
        const val CMD_RESPONDER_GIFT_MSG = "present_gift"    //抢答消息
        const val CMD_REDPACKET = "redpacket"    //红包消息
        const val CMD_LIVE_PRAISE = "live_praise"  //直播点赞
        const val CMD_RESPONDER_EXAM_OPEN = "responder_exam_open"//答题器开启
        const val CMD_RESPONDER_EXAM_CLOSE = "responder_exam_close" //答题器结束
        const val CMD_RESPONDER_STATISTIC = "responder_statistic"//抢答器结果统计
        const val CMD_RESPONDER_EXAM_STATISTIC = "responder_exam_statistic"//答题结果统计
    }
}
