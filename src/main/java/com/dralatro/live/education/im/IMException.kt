/*
 * Carries an SDK error code and description to Rx subscribers through onError.
 */
package com.dralatro.live.education.im

class IMException(val code: Int, val desc: String?) : Exception() {

    override fun toString(): String {
        return "IMException(code=$code, desc=$desc)"
    }
}
