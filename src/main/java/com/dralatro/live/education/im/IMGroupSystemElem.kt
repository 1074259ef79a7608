/*
 * Carries one ban flag for a group system message, on top of IMElem.
 */
package com.dralatro.live.education.im

class IMGroupSystemElem(val ban: Boolean): IMElem() {
}
