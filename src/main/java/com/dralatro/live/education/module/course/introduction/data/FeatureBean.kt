/*
 * Holds one feature entry as three strings: an id, a type and its content.
 */
package com.dralatro.live.education.module.course.introduction.data

data class FeatureBean(val id: String, val type: String, val content: String)
