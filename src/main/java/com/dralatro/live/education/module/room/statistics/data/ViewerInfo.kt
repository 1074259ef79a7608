/*
 * Carries one student's ids, name, chat group, online state, score and experience increases, last
 * entry value and activity figures.
 */
package com.dralatro.live.education.module.room.statistics.data

data class ViewerInfo(val student_id: String, val student_name: String, val chat_group: String,
                      val group_id: String, val online_state: String, val score_increased: Int, val experience_increased: Int,
                      val last_enter: Int, val activity_baseline: Int, val activity: Int)
