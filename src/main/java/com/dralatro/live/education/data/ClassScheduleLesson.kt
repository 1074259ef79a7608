/*
 * Holds one scheduled lesson parsed from JSON keys through Gson's SerializedName, and turns its
 * learning_service entries into arrays of ClassScheduleLessonOption for display. getOptions and
 * getOptions2 walk the same list in order and map each entry's type string to an option. They
 * differ in icons, label text, text colors and which types they keep. equals and hashCode are
 * written out by hand over every constructor property, while toString prints only some of them.
 */
package com.dralatro.live.education.data

import android.content.Context
import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.dralatro.live.education.R
import com.dralatro.live.education.module.course.introduction.data.LessonServicesBean

/**
 * patch, position and clockFormat have no SerializedName yet take part in equals and hashCode.
 * Changing them on an instance already stored in a hash-based collection leaves it filed under its
 * old hash.
 */
data class ClassScheduleLesson(
        @SerializedName("F_id")
        val lessonId: String,
        @SerializedName("F_name")
        val lessonName: String,
        @SerializedName("F_teacher")
        val teacher: String,
        @SerializedName("F_handout_link")
        val handoutLink: String,
        @SerializedName("F_homework_ready")
        val homeworkReady: Int,
        @SerializedName("F_report_ready")
        val studyReportReady: Int,
        @SerializedName("F_course_id")
        val courseId: String,
        @SerializedName("F_course_title")
        val courseName: String,
        @SerializedName("F_live_start")
        val liveStart: String,
        @SerializedName("F_live_end")
        val liveEnd: String,
        @SerializedName("F_subject")
        val subject: Int,
        @SerializedName("F_live_model")
        val model: Int,
        @SerializedName("F_live_status")
        val liveStatus: Int,
        @SerializedName("F_lesson_type")
        val lessonType: Int,
        @SerializedName("learning_service")
        val learning_service: ArrayList<LessonServicesBean>? = arrayListOf(),
        @SerializedName("F_subject_name")
        val subjectName: String,
        var patch: Boolean = false,
        var position: Int = 0,
        var clockFormat: Int = 0
) {

    /**
     * Builds options with no icon and white text, one per matching service entry, in list order.
     * Entries whose type matches no branch add nothing, and a null learning_service yields an
     * empty array. Unlike getOptions, homework and report entries each produce an option here,
     * with backgrounds taken from BG_HOMEWORK and BG_STUDY_REPORT.
     */
    fun getOptions2(context: Context): Array<ClassScheduleLessonOption> {
        return mutableListOf<ClassScheduleLessonOption>().apply {
            learning_service?.forEach {
                when (it.type) {
                    "hand_out" -> {
                        // A handout is shown when its link is non-empty or links holds at least
                        // two entries. For example, an empty link with a single element in links
                        // adds no option.
                        if (it.link.isNotEmpty() || it.links.size > 1) {
                            add(
                                ClassScheduleLessonOption(
                                    null,
                                    context.getString(R
                                        .string.lesson_handout),
                                    ClassScheduleLessonOptionType.HANDOUT,
                                    257,
                                    Color
                                        .parseColor("#FFFFFF")
                                )
                            )
                        }
                    }
                    "homework" -> add(ClassScheduleLessonOption(null, context.getString(R.string.homework),
                            ClassScheduleLessonOptionType.HOMEWORK, BG_HOMEWORK, Color.parseColor("#FFFFFF")))
                    "report" -> add(ClassScheduleLessonOption(null, "报告",
                            ClassScheduleLessonOptionType.STUDY_REPORT, BG_STUDY_REPORT, Color.parseColor("#FFFFFF")))
                    "replay" -> {
                        // A replay entry always adds an option with a fixed literal label,
                        // whatever its link fields hold.
                        add(
                            ClassScheduleLessonOption(
                                null,
                                "回放",
                                ClassScheduleLessonOptionType.REPLAY,
                                259,
                                Color
                                    .parseColor("#FFFFFF")
                            )
                        )
                    }
                }
            }
        }.toTypedArray()
    }

    /**
     * Does the same walk as getOptions2, but each option carries a drawable icon, a localized
     * label and a per-type hex text color. Homework and report entries hit an empty branch, so the
     * result holds only handout and replay options. Nothing removes duplicates, so two replay
     * entries give two replay options.
     */
    fun getOptions(context: Context): Array<ClassScheduleLessonOption> {
        return mutableListOf<ClassScheduleLessonOption>().apply {
            learning_service?.forEach {
                when (it.type) {
                    "hand_out" -> {
                        // This is the same test as in getOptions2, so both methods agree on which
                        // handouts appear.
                        if (it.link.isNotEmpty() || it.links.size > 1) {
                            add(
                                ClassScheduleLessonOption(
                                    R
                                        .drawable.lesson_handout,
                                    context.getString(R
                                        .string.lesson_handout),
                                    ClassScheduleLessonOptionType.HANDOUT,
                                    257,
                                    Color
                                        .parseColor("#29a900")
                                )
                            )
                        }
                    }
                    "homework", "report" -> {
                    }
                    "replay" -> {
                        add(
                            ClassScheduleLessonOption(
                                R
                                    .drawable.lesson_replay,
                                context.getString(R
                                    .string.lesson_replay),
                                ClassScheduleLessonOptionType.REPLAY,
                                259,
                                Color
                                    .parseColor("#ad45ff")
                            )
                        )
                    }
                }
            }
        }.toTypedArray()
    }

    /**
     * Prints the fields from lessonId through liveStatus only. lessonType, learning_service,
     * subjectName and the three local vars are left out, so two lessons that print alike may still
     * be unequal.
     */
    override fun toString(): String {
        return "ClassScheduleLesson(lessonId='$lessonId', lessonName='$lessonName', " +
                "teacher='$teacher', handoutLink='$handoutLink', homeworkReady=$homeworkReady, " +
                "studyReportReady=$studyReportReady, courseId='$courseId', " +
                "courseName='$courseName', liveStart='$liveStart', liveEnd='$liveEnd', " +
                "subject=$subject, model=$model, liveStatus=$liveStatus)"
    }

    /**
     * Compares every constructor property, including the mutable local ones. learning_service is
     * compared with list equality, so a null list equals only another null list.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClassScheduleLesson) return false

        if (lessonId != other.lessonId) return false
        if (lessonName != other.lessonName) return false
        if (teacher != other.teacher) return false
        if (handoutLink != other.handoutLink) return false
        if (homeworkReady != other.homeworkReady) return false
        if (studyReportReady != other.studyReportReady) return false
        if (courseId != other.courseId) return false
        if (courseName != other.courseName) return false
        if (liveStart != other.liveStart) return false
        if (liveEnd != other.liveEnd) return false
        if (subject != other.subject) return false
        if (model != other.model) return false
        if (liveStatus != other.liveStatus) return false
        if (lessonType != other.lessonType) return false
        if (learning_service != other.learning_service) return false
        if (subjectName != other.subjectName) return false
        if (patch != other.patch) return false
        if (position != other.position) return false
        if (clockFormat != other.clockFormat) return false

        return true
    }

    /**
     * Combines fields in the same order as equals with the multiplier 31. Int fields are added
     * directly, a null learning_service counts as 0, and patch counts as 1 or 0. Because two more
     * multiplications by 31 follow, flipping only patch from false to true raises the result by
     * 961, with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result = lessonId.hashCode()
        result = 31 * result + lessonName.hashCode()
        result = 31 * result + teacher.hashCode()
        result = 31 * result + handoutLink.hashCode()
        result = 31 * result + homeworkReady
        result = 31 * result + studyReportReady
        result = 31 * result + courseId.hashCode()
        result = 31 * result + courseName.hashCode()
        result = 31 * result + liveStart.hashCode()
        result = 31 * result + liveEnd.hashCode()
        result = 31 * result + subject
        result = 31 * result + model
        result = 31 * result + liveStatus
        result = 31 * result + lessonType
        result = 31 * result + (learning_service?.hashCode() ?: 0)
        result = 31 * result + subjectName.hashCode()
        result = 31 * result + (if (patch) 1 else 0)
        result = 31 * result + position
        result = 31 * result + clockFormat
        return result
    }


}
