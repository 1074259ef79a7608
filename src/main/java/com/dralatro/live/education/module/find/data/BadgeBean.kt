/*
 * Immutable badge record with id, name, image URL, level, and integer min and max.
 */
package com.dralatro.live.education.module.find.data

data class BadgeBean(
    val id: Int,
    val name: String,
    val img_url: String,
    val level: Int,
    val min: Int,
    val max: Int
)
