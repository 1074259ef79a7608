/*
 * Integer codes for the display states of a punch live widget; the values jump from 9 to 16, so
 * they do not form a contiguous range.
 */
package com.dralatro.live.education.module.punch.wedget.live

object ViewStatus {

    val VIEW_SIGN_UP = 1

    val VIEW_ONLY_NEXT_PUNCH_INFO = 2

    val VIEW_PUNCH_WAIT = 3

    val VIEW_PUNCH_START = 4

    val VIEW_PUNCH_FAIL_AND_BUTTON = 5

    val VIEW_PUNCH_FAIL_AND_INFO = 6

    val VIEW_PUNCH_FAIL = 7

    val VIEW_PUNCH_SUCCESS_AND_BUTTON = 8

    val VIEW_PUNCH_SUCCESS_AND_INFO = 9

    val VIEW_PUNCH_SUCCESS = 16

    val VIEW_PUNCH_NEXT = 19

    val VIEW_LOADING = 17

    val VIEW_ERROR = 18

}
