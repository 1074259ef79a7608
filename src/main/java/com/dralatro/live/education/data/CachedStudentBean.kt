/*
 * Immutable record of a student's name, city, gender and test values.
 */
package com.dralatro.live.education.data

data class CachedStudentBean(
        val F_name: String,
        val F_city_name: String,
        val F_gender: Int,
        val F_test: Int
)
