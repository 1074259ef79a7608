/*
 * Pairs one word with its integer score as a plain value holder.
 */
package com.dralatro.live.education.module.homework

data class wordScore(val word: String,
                     val score: Int)
