package com.dralatro.live.education.data

/**
 * 课程开始时间
 */
const val MessageTypeCourseStart = 201

/**
 * 课程结束时间
 */
const val MessageTypeCourseEnd = 202

/**
 * 续费提醒
 */
const val MessageTypeCourseReport = 209

/**
 * 订单提醒
 */
const val MessageTypeCourseOrder = 210

/**
 * 直播已开始
 */
const val MessageTypeLessonLiveStart = 301

/**
 * 直播已结束
 */
const val MessageTypeLessonLiveEnd = 302

/**
 * 老师进入教室
 */
const val MessageTypeLessonLiveLiving = 303

/**
 * 点评报告
 */
const val MessageTypeLessonLiveReport = 304

/**
 * 直播回放
 */
const val MessageTypeLessonReplay = 305

/**
 * 课堂讲义上传
 */
const val MessageTypeLessonHandout = 306

/**
 * 作业库统计报告
 */
const val MessageTypeLessonStudyReport = 309

/**
 * 布置的作业
 */
const val MessageTypeLessonHomework = 311

/**
 * 未完成作业
 */
const val MessageTypeLessonHomeworkUnfinished = 312

/**
 * 查看已完成作业
 */
const val MessageTypeLessonHomeworkFinished = 313

/**
 * 查看作业成绩
 */
const val MessageTypeLessonHomeworkResult = 314
