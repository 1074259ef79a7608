/*
 * Response-code values for the API layer, declared as plain top-level val rather than const, so
 * they cannot appear in annotation arguments.
 */
package com.dralatro.live.education.apis

val NEW_API_RESPONSE_CODE_SUCCESS = 0
val API_RESPONSE_CODE_SUCCESS = 10000

val ERROR_CODE_RTMP_NOT_EXISTED = 10320
