/*
 * One interactive event in a live lesson, with integer start and end values.
 */
package com.dralatro.live.education.module.replay

data class LiveInteractive(
    val interactive_id: String,
    val interactive_start: Int,
    val interactive_end: Int,
    val interactive_type: String,
    val interactive_ext: String
)
