package com.dralatro.live.education.data

import java.util.ArrayList

/**
 * 年级、科目、标签
 */
data class GradeSubjectLabel(
        val F_responseMsg: String,
        val F_responseNo: Int,
        val grades: ArrayList<GradeSubjectLabelItem>,
        val labels: ArrayList<GradeSubjectLabelItem>,
        val subjects: ArrayList<GradeSubjectLabelItem>
)
