/*
 * Kinds of chat message; parse gives special handling to NORMAL and TIMESTAMP.
 */
package com.dralatro.live.education.im

enum class IMMessageType {

    NORMAL, TIMESTAMP, TIP, CONNECT, SYSTEM, BAN, REWARD

}
