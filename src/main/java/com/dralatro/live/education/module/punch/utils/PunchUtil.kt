/*
 * Stateless helpers for punch rewards: an odd-count reward check, and a tip string that counts
 * down to three punches and then always asks for one more.
 */
package com.dralatro.live.education.module.punch.utils

object PunchUtil {
    /**
     * 判断是否为连续打卡赠送积分的次数
     */
    fun isContinueReward(num: Int): Boolean {
        // The loop visits 3, 5, … 19, so only odd values in that range match; 20 and 21 return
        // false.
        for (i in 3..20 step 2) {
            if (num == i) return true
        }
        return false
    }

    /**
     * 获取累计满3次可赠送次数提示文字
     */
    fun getContinuePunchRewardTip(num: Int) = if (num < 3) {
        "再连续打卡${3 - num}次，可获得 30 学分"
    } else {
        "再连续打卡 1 次，可获得 30 学分"
    }
}
