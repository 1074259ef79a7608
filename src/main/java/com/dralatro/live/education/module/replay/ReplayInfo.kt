/*
 * Holds one replay's id, links, name, live start and finish times and its interactive records, and
 * can render them as a multi-line string.
 */
package com.dralatro.live.education.module.replay

data class ReplayInfo(
        val F_replay_id: String,
        val F_replay_link: String,
        val F_replay_name: String,
        val F_chatlog_link: String,
        val F_chat_log_link: String,
        val F_assistant_chat_link: String,
        val F_live_start_time: Int,
        val F_live_finish_time: Long,
        val F_interactive_record: ArrayList<LiveInteractive>
){
    /**
     * Prints each field on its own line, but the interactive records only as a count: three
     * records give interactive_count: 3.
     */
    override fun toString(): String {
        return "F_replay_id: $F_replay_id" +
        "\nF_replay_link: $F_replay_link" +
        "\nF_replay_name: $F_replay_name" +
        "\nF_chatlog_link: $F_chatlog_link" +
        "\nF_chat_log_link: $F_chat_log_link" +
        "\nF_assistant_chat_link: $F_assistant_chat_link" +
        "\nF_live_start_time: $F_live_start_time" +
        "\nF_live_finish_time: $F_live_finish_time" +
        "\ninteractive_count: ${F_interactive_record.size}"
    }
}
