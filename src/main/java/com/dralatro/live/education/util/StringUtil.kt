/*
 * Swaps chars between the pin1 and pin2 tables by matching index, in either direction. Any char in
 * neither table passes through unchanged.
 */
package com.dralatro.live.education.util

object StringUtil {

    private val pin1 = charArrayOf(
        '\u0101',
        '\u00e1',
        '\u01ce',
        '\u00e0',
        'a'
    )
    // Private-use chars standing in for the letters of pin1, position by position
    private val pin2 = charArrayOf(
        '\ue289',
        '\ue28a',
        '\ue28b',
        '\ue28c',
        '\ue28d'
    )


    /**
     * Null input returns null, unlike convertLetterAch2en, which returns an empty string.
     */
    fun convertLetterAen2ch(str: String?): String? {
        if (str != null) {
            var chr = ""
            for (i in 0 until str.length) {
                chr += checkDefineChar(str[i])
            }
            return chr
        }
        return null
    }

    fun convertLetterAch2en(str: String?): String {
        val sb = StringBuilder()
        if (str != null) for (i in 0 until str.length) {
            var ch = str[i]
            // Scans the five pairs and stops at the first match.
            for (j in 0..4) {
                if (ch == pin2.get(j)) {
                    ch = pin1.get(j)
                    break
                }
            }
            sb.append(ch)
        }
        return sb.toString()
    }

    private fun checkDefineChar(ch: Char): Char {
        var ch = ch
        // Code 259 also maps to pin2[2], so converting back yields pin1[2] rather than the
        // original char.
        if (ch.toInt() == 259) {
            ch = pin2.get(2)
        } else {
            for (i in 0..4) {
                if (ch == pin1.get(i)) {
                    ch = pin2.get(i)
                    break
                }
            }
        }
        return ch
    }
}
