/*
 * Holds numeric response codes, such as the success value 10000.
 */
package com.dralatro.live.education.data

object ResponseCode {
    const val SUCCESS = 10000
    const val APPLY_CLOSED = 11201
}
