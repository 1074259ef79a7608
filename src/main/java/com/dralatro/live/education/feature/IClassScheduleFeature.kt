/*
 * Codes for a calendar day's course state, running from 1 through 3.
 */
package com.dralatro.live.education.feature

/**
 * 1：当日有课
 * 2：已经结束
 * 3：下节未开始
 */
const val SCHEMA_COURSER_DAY = 0x01
const val SCHEMA_COURSE_FINISHED = 0x02
const val SCHEMA_COURSE_UNFINISHED = 0x03
