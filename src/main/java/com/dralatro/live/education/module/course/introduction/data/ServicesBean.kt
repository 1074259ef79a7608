/*
 * Groups three string lists, before, middle and after; equality compares their contents.
 */
package com.dralatro.live.education.module.course.introduction.data

import java.util.ArrayList

data class ServicesBean(
    val before: ArrayList<String>,
    val middle: ArrayList<String>,
    val after: ArrayList<String>
)
