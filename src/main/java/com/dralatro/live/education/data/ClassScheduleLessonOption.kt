/*
 * Describes one lesson display option: optional icon, label, type, background and text color.
 */
package com.dralatro.live.education.data

data class ClassScheduleLessonOption(val iconRes: Int?, val name: String, val type: ClassScheduleLessonOptionType, val bg: Int? = null, var textColor: Int? = null)
