package com.dralatro.live.education.module.course.introduction.data

import java.util.ArrayList

/**
 * 每节课服务信息
 * @property id String
 * @property type String
 * @property link String
 * @property completed Boolean
 * @constructor
 */
data class LessonServicesBean(val id: String, val type: String, val link: String,
                              val links: ArrayList<String> = arrayListOf(),
                              val completed: Boolean, val resource_type: String)
