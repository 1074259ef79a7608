/*
 * Connection states held by IMConnectElem, which starts as CONNECTING by default.
 */
package com.dralatro.live.education.im

enum class IMConnectElemType {
    CONNECTING,
    CONNECTED,
    FAILURE,
    FAILURE_WITH_RETRY,
    FAILURE_RETRIED
}
