/*
 * Holds an array of CourseTermBean in the F_term_list property.
 */
package com.dralatro.live.education.data

data class CourseTermsBean(var F_term_list: Array<CourseTermBean>)
