/*
 * Trie node holding a char, its child nodes and an end-of-word mark. subSegmenter finds a child by
 * char, ignoring case.
 */
package com.dralatro.live.education.util

data class Segmenter(val value: Char, val children: ArrayList<Segmenter>, var end_of_word: Boolean) {
    constructor(c: Char) : this(c, ArrayList(), false)

    fun subSegmenter(c: Char): Segmenter? {
        return children.find { c.toString().equals(it.value.toString(), true) }
    }
}
