/*
 * Runs the block only when every component is non-null, passing a non-null tuple; otherwise
 * nothing happens.
 */
package com.dralatro.live.education.extension

fun <A : Any, B : Any> Pair<A?, B?>.applyNotNull(block: (Pair<A, B>) -> Unit): Unit {
    if (this.first != null && this.second != null) block(this.first!! to this.second!!)
}

fun <A : Any, B : Any, C : Any> Triple<A?, B?, C?>.applyNotNull(block: (Triple<A, B, C>) -> Unit): Unit {
    if (this.first != null && this.second != null && this.third != null) {
        block(Triple(this.first!!, this.second!!, this.third!!))
    }
}
