package com.dralatro.live.education.data

/**
 * Summary, merge-replay and handout links default to empty; required fields follow, so skipping
 * them needs named arguments.
 */
data class Lesson(
        val F_id: String,//课程id
        val F_name: String,//课程名称
        val F_livestart: String, //直播开始时间
        val F_type: Int,//0直播课程，1录播课程
        val F_status: Int,//状态0未开始，1直播中，2结束
        val F_link: String, //链接 直播为互动链接，录播为回放链接
        val F_summary_link: String = "", //总结链接
        val F_merge_replay_link: String = "", //合并回放链接
        val F_order_num: Int,
        val F_handout: String = "", //讲义
        val F_report_ready: Int,//报告是否准备好0未生成，1已生成
        val F_homework_ready: Int//作业是否准备好 0未生成，1已生成
)
