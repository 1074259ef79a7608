/*
 * Six integer levels in rising order, numbered 1 through 6.
 */
package com.dralatro.live.education.module.room.ui

object WaterLevel {
    const val LOWER = 1
    const val LOW = 2
    const val MIDDLE = 3
    const val HEIGHT = 4
    const val HEIGHTER = 5
    const val FILL = 6
}
