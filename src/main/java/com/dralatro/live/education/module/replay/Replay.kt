/*
 * One recorded lesson: its live time span, replay and chat log links, and its interactive events.
 */
package com.dralatro.live.education.module.replay

import java.util.ArrayList

data class Replay(
    val lesson_id: String,
    val lesson_name: String,
    val live_start_time: Long,
    val live_end_time: Long,
    val replay_link: String,
    val replay_name: String,
    val interactive_records: ArrayList<LiveInteractive>,
    val chatlog_link: String,
    val assistant_chatlog_link: String
)
