/*
 * Holds a punch count paired with a punch reward value; both are mutable.
 */
package com.dralatro.live.education.module.punch.data

data class ContinuousPunchRewards(
        var punch_num: Int,
        var punch_reward: Int
)
