/*
 * Names the numeric result codes the punch endpoints return, so callers can branch on them by
 * name. RES_CODE_TOKEN and RES_CODE_SEE hold the same 10003, so a comparison against either one
 * matches both.
 */
package com.dralatro.live.education.module.punch.api

 object PunchConstants {

    /**
     * 网络请求无效
     */
    val RES_CODE_ERROR = 10001
    /**
     * 参数出错
     */
    val RES_CODE_PARAM  = 10002
    /**
     * 用户token为空，或者token已过期
     */
    val RES_CODE_TOKEN = 10003
    /**
     * 没有权限，用户没登录，或token过期
     */
    val RES_CODE_SEE  = 10003
    /**
     * 用户行为错误
     */
    val RES_CODE_ACTION_ERROR  = 10900
    /**
     * 用户当前课程对应的班级学分不足
     */
    val RES_CODE_CREDIT  = 10905
    /**
     * 一次只能参与一个授课播放动作，请稍后重试
     */
    val RES_CODE_ACTION_CREDIT  = 10906
    /**
     * 当前提交的奖励分与同时段的其他签到事件冲突
     */
    val RES_CODE_PUNCH_CONFLICT  = 10907
    /**
     * 同时数据冲突，请重试
     */
    val RES_CODE_PUNCH_CONFLICT2 = 10707
}
