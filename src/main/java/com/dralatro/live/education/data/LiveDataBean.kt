/*
 * Pairs one current LiveBean with an array of further LiveBean entries, and overrides equals and
 * hashCode so that two instances match by array contents.
 */
package com.dralatro.live.education.data

import java.util.Arrays

data class LiveDataBean(
    val F_now :LiveBean,
    val F_next :Array<LiveBean>
) {
    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LiveDataBean

        if (F_now != other.F_now) return false
        if (!Arrays.equals(F_next, other.F_next)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = F_now.hashCode()
        // Folds in the array hash with the multiplier 31, so instances that are equal by content
        // also share a hash.
        result = 31 * result + Arrays.hashCode(F_next)
        return result
    }
}
