/*
 * Plain-text content element; parse trims its text unless the message is TIMESTAMP.
 */
package com.dralatro.live.education.im

class IMTextElem(
    val text: String
): IMElem()
