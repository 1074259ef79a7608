package com.dralatro.live.education.data

/*
 * 直播课
 */

data class LiveCourseBean(
        val F_id: String,               // 课程id
        val F_name: String,             // 课程名称
        val F_teacher: String,          // 老师id
        val F_tname: String,            // 老师名称
        val F_avatar: String,           // 老师头像url
        val F_intro: String,            // 老师简介
        val F_target: String,           // 授课目标
        val F_suitable: String,         // 适合同学
        val F_cover: String,            // 封面url
        val F_before_text: String,      // 课前宣传文本
        val F_middle_text: String,      // 课中宣传文本
        val F_end_text: String,         // 课后宣传文本
        val F_before_music: String,     // 课前宣传音频
        val F_middle_music: String,     // 课中宣传音频
        val F_end_music: String,        // 课后宣传音频
        val F_link: String,             // 视频地址
        val F_subject: Int,             // 学科：1-语文，2-数学，3-英语
        val F_grade: Int,               // 年级
        val F_vote: Int,                // K值
        val F_up: Int,                  // p值
        val F_order: Int,               // 排序
        val F_online: Int,              // 是否提前上线
        val F_livestart: String,        // 直播开始时间
        val F_liveend: String,          // 直播结束时间
        val F_isvote: String,           // 是否能够投票
        val F_status: Int,              // 课程状态
        val F_mark: Float,              // 评分
        val F_chapter: String,          // 章节
        val F_exception: Int,           // 异常情况
        val F_live_model: Int,          // 直播运行模式
        val F_qrcode: String,           // 二维码base64
        val F_key: String,              // 七牛 key信息
        val F_upload_token: String,     // 上传权限 token
        val F_is_upload: Int)           // 是否已经上传云平台完成
{
    // Codes for F_subject: 1 is Chinese, 2 is math, 3 is English. F_subject is a plain Int, so
    // this class does not reject other values; code that maps subjects needs a fallback.
    companion object {
        /**
         * These are plain vals, not const, so they cannot be used where a compile-time constant is
         * required. Java reaches them through Companion getters.
         */
        val SUBJECT_CHINESE: Int = 1
        val SUBJECT_MATH: Int = 2
        val SUBJECT_ENGLISH: Int = 3
    }
}
