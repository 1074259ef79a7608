/*
 * Wraps a map from string keys to PunchStatus entries as immutable data.
 */
package com.dralatro.live.education.module.punch.data

data class PunchStatusList(val punch_status: Map<String, PunchStatus>)
