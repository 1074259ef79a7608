/*
 * Sets the JVM class name for this file and declares a private courseId key.
 */
@file:JvmName("CourseInfoFragmentKt")

package com.dralatro.live.education.module.course.introduction.controller.fragment

private const val ARG_COURSE_ID = "courseId"
