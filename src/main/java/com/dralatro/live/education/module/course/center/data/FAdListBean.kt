/*
 * One banner ad entry: link, picture, order value and title.
 */
package com.dralatro.live.education.module.course.center.data

data class FAdListBean(
    val F_link: String,
    val F_pic: String,
    val F_order: Int,
    val F_title: String
)
