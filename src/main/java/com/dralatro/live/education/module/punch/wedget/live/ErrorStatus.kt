/*
 * Holds two punch error values that only this object can change.
 */
package com.dralatro.live.education.module.punch.wedget.live

object ErrorStatus {
    var ERROR_PUNCH = 1
        private set
    var ERROR_PUNCH_NEXT = 2
        private set
}
