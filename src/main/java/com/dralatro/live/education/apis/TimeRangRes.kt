/*
 * Holds a range start and end, a message and a code from a response; toString prints each field on
 * its own line.
 */
package com.dralatro.live.education.apis

data class TimeRangRes (
        val range_start: Int?,
        val range_end: Int?,
        val response_msg: String?,
        val response_code: Int
) {
    override fun toString(): String {
        return  "range_start=${range_start}\n "+
                "range_end=${range_end}\n "+
                "response_msg=${response_msg}\n" +
                "response_code=${response_code}"
    }
}
