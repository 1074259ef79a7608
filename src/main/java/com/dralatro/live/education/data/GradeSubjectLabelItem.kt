/*
 * One id and name entry, used for grade, subject or label lists.
 */
package com.dralatro.live.education.data

data class GradeSubjectLabelItem(
        val id: Int,
        val name: String
)
