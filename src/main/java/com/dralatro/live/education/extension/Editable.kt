/*
 * Appends text to a SpannableStringBuilder, attaches one or more span objects covering exactly the
 * appended range, and returns the builder for chaining.
 */
package com.dralatro.live.education.extension

import android.text.SpannableStringBuilder

fun SpannableStringBuilder.compatAppend(text: CharSequence, what: Any, flags: Int):SpannableStringBuilder{
    // The span range is [old length, new length); e.g. appending "abc" to "xy" spans 2..5.
    val start = length
    append(text)
    setSpan(what, start, length, flags)
    return this
}

fun SpannableStringBuilder.compatAppends(text: CharSequence,whats:Array<Any>, flags: Int):SpannableStringBuilder{
    val start = length
    append(text)
    for (what in whats){
        setSpan(what, start, length, flags)
    }
    return this
}

/**
 * The vararg and array overloads would share one JVM signature, so the vararg one needs its own
 * JVM name. Its flags must be passed by name.
 */
@JvmName("compatAppendsVararg")
fun SpannableStringBuilder.compatAppends(text: CharSequence, vararg whats: Any, flags: Int): SpannableStringBuilder = compatAppends(text, arrayOf(*whats), flags)
