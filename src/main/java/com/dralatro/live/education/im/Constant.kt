/*
 * Shared top-level IM constants; the signature error is an inclusive IntRange, tested with `in`
 * rather than equality.
 */
package com.dralatro.live.education.im

val ACCOUNT_TYPE = 0

val SDK_APPID = 0

val DREAM_ADMIN = "dreamadmin"

val ERR_IMSDK_NOT_INIT = 6013

val ERR_IMSDK_NOT_LOGIN = 6014

var ERR_IMSDK_SIG_INVALID = 70001..70019

val ERR_IMSDK_USER_ALREADY_IS_MEMBER = 10013

var ERR_THIS_GROUP_DOES_NOT_EXIST = 10010

val ERR_IMSDK_KICKED_BY_OTHERS = 0x1840
