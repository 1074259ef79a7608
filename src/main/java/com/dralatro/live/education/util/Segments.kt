/*
 * Maps each of seven title constants to a level from 1 to 7. level returns 1 for any unknown name,
 * so an unknown name cannot be told apart from TONGSHENG.
 */
package com.dralatro.live.education.util

object Segments {

    const val XIUCAI = "秀才"
    const val JVREN = "举人"
    const val JINSHI = "进士"
    const val TANHUA = "探花"
    const val BANGYAN = "榜眼"
    const val ZHUANGYUAN = "状元"
    const val TONGSHENG = "童生"

    fun level(name: String): Int {
        return when (name) {
            TONGSHENG -> 1
            XIUCAI -> 2
            JVREN -> 3
            JINSHI -> 4
            TANHUA -> 5
            BANGYAN -> 6
            ZHUANGYUAN -> 7
            else -> 1
        }
    }
}
