package com.dralatro.live.education.module.statistics

/**
 * 页面
 */
object Page {
    //首页
    val MAIN = "首页"
    //选课中心
    val COURSE_CENTER = "选课中心"
    //课程详情
    val COURSE_DETAIL = "课程详情"
    //所有课程
    val ALL_COURSE = "所有课程"
    //pk详情
    val PK_DETAIL = "PK详情"
    //直播间
    val LIVE = "直播间"
    //应用
    val APPLICATION = "应用"
    //发现
    val FIND = "发现"
    //社区
    val COMMUNITY = "社区"

    //排行榜
    val CREDIT_RANK = "排行榜"

    //课前讲义
    val HANDOUT = "课前讲义"
    //课时回放
    val VIDEO_BACK = "课时回放"
    //打卡
    val PUNCH = "打卡列表"
    //课时
    val COURSE_SCHEDULE = "上课"
    //巩固练习
    val HOMEWORK = "巩固练习"

    //学分明细弹框
    val CREDIT_DETAIL_DIALOG = "学分明细"
    //经验等级弹框
    val EXP_LEVEL_DIALOG = "经验等级弹框"
    //学分攻略弹框
    val CREDIT_STRATEGY_DIALOG = "学分攻略"
    //签到记录弹框
    val ATTEND_RECORD_DIALOG = "签到记录弹框"
    //打卡活动详情说明
    val PUNCH_DESC_DIALOG = "打卡活动详情说明"
    //签到弹框
    val ATTEND_DIALOG = "签到弹框"

    // 我的消息
    val MESSAGE = "我的消息"
    /**
     * My orders. These values are plain strings, not keys, so ORDER and COURSE_ORDER must keep
     * different text or they cannot be told apart.
     */
    val ORDER = "我的订单"
    val COURSE_ORDER = "订单信息"
}
