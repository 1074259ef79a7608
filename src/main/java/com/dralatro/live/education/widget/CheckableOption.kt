/*
 * Holds an option's display text and a mutable checked flag for selection state.
 */
package com.dralatro.live.education.widget

data class CheckableOption(
        val content: String,
        var checked: Boolean)
