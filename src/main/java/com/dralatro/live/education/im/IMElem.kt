/*
 * Open base type extended by the connection, face and group-ban message elements.
 */
package com.dralatro.live.education.im

open class IMElem
