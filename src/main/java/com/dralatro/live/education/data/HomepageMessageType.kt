/*
 * Maps numeric message_type codes to named kinds, each carrying its code and a boolean action
 * flag.
 */
package com.dralatro.live.education.data

enum class HomepageMessageType(val raw: Int, val action: Boolean) {

    /**
     * Also the fallback for every code fromRaw does not list.
     */
    UNKNOWN(0, false),

    COURSE_START(201, false),
    COURSE_END(202, false),
    COURSE_REPORT(209, false),
    COURSE_ORDER(210, true),

    LIVE_START(301, false),
    LIVE_END(302, false),
    LIVING(303, true),
    LIVE_REPORT(304, true),
    REPLAY(305, true),
    HANDOUT(306, true),

    STUDY_REPORT(309, true),

    HOMEWORK(311, true),
    HOMEWORK_UNFINISHED(312, true),
    HOMEWORK_FINISH(313, false),
    HOMEWORK_RESULT(314, true),
    ;
    companion object {

        /**
         * The raw field is never read here, so a new entry also needs its own branch in this when.
         * For example, 312 gives HOMEWORK_UNFINISHED, while 308 and 0 both give UNKNOWN.
         */
        fun fromRaw(raw: Int): HomepageMessageType {
            return when (raw) {
                201 -> COURSE_START
                202 -> COURSE_END
                209 -> COURSE_REPORT
                210 -> COURSE_ORDER
                301 -> LIVE_START
                302 -> LIVE_END
                303 -> LIVING
                304 -> LIVE_REPORT
                305 -> REPLAY
                306 -> HANDOUT
                309 -> STUDY_REPORT
                311 -> HOMEWORK
                312 -> HOMEWORK_UNFINISHED
                313 -> HOMEWORK_FINISH
                314 -> HOMEWORK_RESULT
                else -> UNKNOWN
            }
        }

    }
}
