/*
 * Holds the JSON field names used in statistics records. ClientStatisticsManager writes version,
 * platform, model, uid, ts, metrics_type, login_type and extras itself; the other names are not
 * referenced in that file.
 */
package com.dralatro.live.education.module.statistics

object Key {
    /** versionName
     */
    val VERSION_NAME = "version_name"
    /** versionCode
     */
    val VERSION_CODE = "version_code"
    /** Android 9
     */
    val PLATFORM = "platform"
    /** oppo
     */
    val MODEL = "Model"

    val UID = "uid"

    /** 时间戳
     */
    val TIMESTAMP = "ts"

    /** 页面名称
     */
    val PAGE_NAME = "page_name"

    val EVEBT_ID = "event_id"

    /** 按钮名称
     */
    val EVEBT_LABEL = "event_label"

    val PAGE_ID = "page_id"

    /** 统计类型 login page event
     */
    val METRICS_TYPE = "metrics_type"

    val LOGIN_TYPE = "login_type"

    /** 页面启动入口
     */
    val PAGE_START = "page_start"

    /**
     * Holds the caller's extra object as a nested JSON object.
     */
    val EXTRAS = "extras"

    val GRADE = "grade"

    val GRADE_ID = "grade_id"

    val SUBJECT = "subject"

    val SUBJECT_ID = "subject_id"

    val COURSE_TYPE = "course_type"

    val ORDER_TYPE = "order_type"

    val COURSE_TYPE_NAME = "course_type_name"

    val ORDER_TYPE_NAME = "order_type_name"

    /** 直播课程名称
     */
    val COURSE_NAME = "course_name"

    /** 直播课程id
     */
    val COURSE_ID = "course_id"

    /** 回放课id
     */
    val LESSON_ID = "lesson_id"



    /**
     * The constant name differs from the value sent, "payment_method".
     */
    val PAY_TYPE = "payment_method"

    /** 支付金额
     */
    val PAY_AMOUNT = "payment_amount"

    /** 收到的可抵用积分
     */
    val RECEIVE_CREDIT = "add_credit"

    val RECEIVE_EXP = "add_exp"


    /** 勋章
     */
    val MEDAL_ID = "medal_id"
    val MEDAL_NAME = "medal_name"
    val MEDAL_LEVEL = "medal_level"

    val PUNCH_CREDIT = "punch_credit"

    val PUNCH_COURSE_ID = "punch_course_id"

    val TEACHER_NAME = "teacher_name"
    val TEACHER_ID = "teacher_id"
    val TEACHER_VIDEO_URL = "teacher_video_url"

    val MESSAGE = "message"
    val RED_PACKET = "red_packet"
    val CREDIT = "credit"
    val EXAM_ID = "exam_id"
    val APPLY_ID = "apply_id"
    val LABEL_ID = "label_id"
    val LABEL_NAME = "label_name"
}
