/*
 * Value holder for one presenter, with every property a non-null String.
 */
package com.dralatro.live.education.module.course.introduction.data

data class PresentersBean(
    val id: String,
    val name: String,
    val avatar: String,
    val video_link: String
)
