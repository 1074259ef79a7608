package com.dralatro.live.education.util

/** Grade names by grade id (1-12); any other id means all grades. */
object Grades {
    private val names = arrayOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
        "初一", "初二", "初三", "高一", "高二", "高三")

    fun toString(grade: Int): String {
        return if (grade in 1..names.size) names[grade - 1] else "全部年级"
    }
}
