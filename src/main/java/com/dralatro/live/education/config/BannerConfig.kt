/*
 * Holds one string constant naming a banner type, PunchActivity.
 */
package com.dralatro.live.education.config

/**
 * 轮播的类型
 */
object BannerConfig {
    val TYPE_PUNCH = "PunchActivity"
}
