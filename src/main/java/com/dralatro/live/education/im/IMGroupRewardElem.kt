/*
 * Carries a string content for a group reward message; adds nothing to IMElem.
 */
package com.dralatro.live.education.im

class IMGroupRewardElem(val content: String): IMElem() {

}
