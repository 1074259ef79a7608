package com.dralatro.live.education.data

/**
 * 课程列表
 *
 * @property F_id  课程ID
 * @property F_title 课程标题
 * @property F_interval 促销开始到结束时间
 * @property F_expiry_date 促销结束日期
 * @property F_start_time 开课时间
 * @property F_end_time 结束时间
 * @property F_class_student_num 班级学员人数
 * @property F_student_num 已报名人数
 * @property F_student_num_limit 限制的开课人数
 * @property F_origin_price 原价
 * @property F_price 现价
 * @property F_teacher 助教老师
 * @property F_foreign_teacher 外教老师
 * @property F_services 辅导服务
 * @property F_intro 授课信息
 * @property F_is_ordered 是否购买
 *
 *
 */
data class SubjectDatasBean(
    var F_id: String,
    var F_title: String,
    var F_interval: String,
    var F_expiry_date: String,
    var F_start_time: String,
    var F_end_time: String,
    var F_class_student_num: Int,
    var F_student_num: Int,
    var F_student_num_limit: Int,
    var F_origin_price: Int,
    var F_price: Float,
    var F_teacher: FTeacherBean,
    var F_foreign_teacher: FTeacherBean,
    var F_services: FServicesBean,
    var F_intro: FIntroBean,
    var F_is_ordered: Int,
    var F_subject: Int,
    var F_grade: Int,
    var F_term_kind: String,
    var F_price_type: String,
    var F_sms_enabled: Int,
    var F_lesson_list: List<FLessonListBean>,
    var F_qrcode: String
)
