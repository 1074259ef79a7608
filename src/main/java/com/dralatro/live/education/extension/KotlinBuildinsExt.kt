/*
 * Hex-encodes bytes, renders a string's MD5 digest as lowercase hex, and wraps any value in a
 * WeakReference.
 */
package com.dralatro.live.education.extension

import java.lang.ref.WeakReference
import java.security.MessageDigest

/**
 * Extensions for kotlin buildins
 */
private val CHARS = arrayOf('0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

fun Byte.toHexString():String{
    // Writes the high nibble, then the low one, each masked to 0..15; e.g. -1 (0xFF) gives "ff"
    // and 10 gives "0a".
    return "${CHARS[this.toInt().shr(4).and(15)]}${CHARS[this.toInt().and(15)]}"
}

fun ByteArray.toHexString():String{
    val sb= StringBuilder()
    forEach {
        sb.append(it.toHexString())
    }
    return sb.toString()
}

fun String.MD5():String{
    val md = MessageDigest.getInstance("MD5")
    // The digest is always 16 bytes, so the result is 32 characters.
    val b = md.digest(this.toByteArray())
    return b.toHexString()
}

fun <T> T.weakRef(): WeakReference<T> {
    return WeakReference(this)
}
