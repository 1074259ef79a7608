/*
 * Holds one replay record's identifiers, names, teacher details, a model code and three nullable
 * lists of people, and renders them as newline-separated text for display or logging.
 */
package com.dralatro.live.education.module.replay

import com.dralatro.live.education.module.course.introduction.data.PresentersBean

data class ReplayBean(
    val F_id: String,
    val F_name: String,
    val F_course_id: String,
    val F_course_name: String,
    val F_teacher: String,
    val F_avatar: String,
    val F_replay_model: Int,
    val F_presenters: ArrayList<PresentersBean>?,
    val F_assistant: ArrayList<PresentersBean>?,
    val F_foreigner: ArrayList<PresentersBean>?

) {
    /**
     * Prints every field except F_course_id, one per line with a trailing newline; a null list
     * prints as "null".
     */
    override fun toString(): String = "F_id: $F_id\n" +
            "F_name: $F_name\n" +
            "F_course_name: $F_course_name\n" +
            "F_teacher: $F_teacher\n" +
            "F_avatar: $F_avatar\n" +
            "F_replay_model: $F_replay_model\n" +
            "F_presenters: $F_presenters\n" +
            "F_assistant: $F_assistant\n" +
            "F_foreigner: $F_foreigner\n"
}
