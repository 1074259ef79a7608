/*
 * Holds a ban flag; target is only a constructor parameter and is kept in no property.
 */
package com.dralatro.live.education.im

class IMUserBanElem(
    val ban: Boolean,
    target: String
)
