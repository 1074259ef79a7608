/*
 * HOMEWORK_IS_SUBMITTED is 1 and HOMEWORK_NOT_SUBMITTED is 0; both are plain vals, not const.
 */
package com.dralatro.live.education.data

/**
 * 是否已经交了作业
 */
val HOMEWORK_IS_SUBMITTED = 1
val HOMEWORK_NOT_SUBMITTED = 0
