/*
 * One study-report entry pairs class-average and personal figures with their tips, plus an icon
 * and attendance.
 */
package com.dralatro.live.education.adapter

data class StudyReportClasscase(
    var icon: Int?, var title: String?,
    var leading: String?,
    var avgPercent: Float,                //班级平均指标
    var myPercent: Float,                 //我的指标
    var myTips: String?,
    var avgTips: String?,
    var attendance: Int?                   //个人到课情况
)
