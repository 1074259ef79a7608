/*
 * Integer codes, 1 to 6 and all distinct, for the actions that earn coins; each constant's comment
 * names its action.
 */
package com.dralatro.live.education.widget

object CreditReward{
    /**
     * 出勤直播得优币
     */
    const val ACTION_ATTENDANCE = 1

    /**
     * 复习讲义得优币
     */
    const val ACTION_HANDOUT = 2

    /**
     * 学习报告得优币
     */
    const val ACTION_STUDY_REPORT = 3

    /**
     * 提交作业得优币
     */
    const val ACTION_HOMEWORK = 4

    /**
     * 回看直播得优币
     */
    const val ACTION_REPLAY = 5

    /**
     * 观看直播得优币
     */
    const val ACTION_LIVE = 6
}
