/*
 * Maps numeric subject ids to an enum of school subjects and turns each subject into display text,
 * a background drawable and a text colour. A raw id passes through fromRaw into the enum.
 * toString, getBgForSubject and getColorForSubject then pick per-subject values, and the two
 * decorate functions apply them to a TextView. Any id outside 1 to 12 becomes Unknown, which shows
 * the all-subjects label with the fallback drawable and black text.
 */
package com.dralatro.live.education.config

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dralatro.live.education.R

/**课程的学科*/
enum class Subjects(private val raw: Int) {

    /**
     * fromRaw lists these raw values by hand. A new entry also needs a branch there, in toString
     * and in both lookup functions; otherwise it falls into the Unknown defaults.
     */
    Unknown(0),      // 全部科目
    Chinese(1), // 语文
    Math(2),    // 数学
    English(3), // 英语
    Physical(4), // 物理
    Chemistry(5), // 化学
    Biological(6), // 生物
    Political(7), // 政治
    History(8),   // 历史
    Geography(9),    // 地理
    Science(10),     // 科学
    Comprehensive(11),  // 综合
    FamilyEducation(12); // 家庭教育


    /**
     * Inverse of fromRaw for every entry, Unknown included: fromRaw(0) gives Unknown through its
     * else branch.
     */
    fun toRaw(): Int {
        return raw
    }

    /**
     * Overrides the enum's default, so string conversion gives the Chinese label rather than the
     * constant name. Code that needs the constant name must use name.
     */
    override fun toString(): String {
        return when (this) {
            Chinese -> {
                "语文"
            }
            Math -> {
                "数学"
            }
            English -> {
                "英语"
            }
            Physical -> {
                "物理"
            }
            Chemistry -> {
                "化学"
            }
            Biological -> {
                "生物"
            }
            Political -> {
                "政治"
            }
            History -> {
                "历史"
            }
            Geography -> {
                "地理"
            }
            Science -> {
                "科学"
            }
            Comprehensive -> {
                "综合"
            }
            FamilyEducation -> {
                "家庭教育"
            }
            else -> {
                "全部科目"
            }
        }
    }

    companion object {
        /**
         * Example: fromRaw(3) gives English, while fromRaw(0), fromRaw(-1) and fromRaw(13) all
         * give Unknown, so an invalid id never throws.
         */
        fun fromRaw(raw: Int): Subjects {
            return when (raw) {
                1 -> Chinese
                2 -> Math
                3 -> English
                4 -> Physical
                5 -> Chemistry
                6 -> Biological
                7 -> Political
                8 -> History
                9 -> Geography
                10 -> Science
                11 -> Comprehensive
                12 -> FamilyEducation
                else -> Unknown
            }
        }
    }
}

/**
 * 每个科目的背景色块
 */
fun getBgForSubject(context: Context, subject: Subjects): Drawable? {
    // The result is nullable because ContextCompat.getDrawable is declared nullable. The else
    // branch covers Unknown.
    return when (subject) {
        Subjects.Chinese -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_chinese_rect)
        Subjects.Math -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_math_rect)
        Subjects.English -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_english_rect)
        Subjects.Physical -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_physical_rect)
        Subjects.Chemistry -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_chemistry_rect)
        Subjects.Biological -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_biological_rect)
        Subjects.Political -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_political_rect)
        Subjects.History -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_history_rect)
        Subjects.Geography -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_geogrphy_rect)
        Subjects.Science -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_science_rect)
        Subjects.Comprehensive -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_comprehensive_rect)
        Subjects.FamilyEducation -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_family_education_rect)
        else -> ContextCompat.getDrawable(context, R.drawable.ic_subject_indicator_other_rect)
    }
}


/**
 * 科目的文字颜色
 */
fun getColorForSubject(subject: Subjects): Int {
    // Six-digit strings parse as fully opaque RGB. The two eight-digit strings are ARGB with alpha
    // FF, so every colour here is opaque.
    return when (subject) {
        Subjects.Chinese -> Color.parseColor("#00d7d4")
        Subjects.Math -> Color.parseColor("#3395ff")
        Subjects.English -> Color.parseColor("#c250fd")
        Subjects.Physical -> Color.parseColor("#3700b5")
        Subjects.Chemistry -> Color.parseColor("#FF4081")
        Subjects.Biological -> Color.parseColor("#FFFD8E2F")
        Subjects.History -> Color.parseColor("#ff33a4")
        Subjects.FamilyEducation -> Color.parseColor("#ff5339")
        Subjects.Geography -> Color.parseColor("#16bf00")
        Subjects.Political -> Color.parseColor("#FFB03C")
        Subjects.Science -> Color.parseColor("#EB9379")
        Subjects.Comprehensive -> Color.parseColor("#ff99cc00")
        else -> Color.parseColor("#000000")
    }
}

/**
 * 设置TextView的背景和科目名
 */
fun decorateSubjectTextView(context: Context, tvSubject: TextView, subjectId: Int) {
    // Unknown ids still decorate the view, with the other-subject background and the all-subjects
    // text.
    val subjects = Subjects.fromRaw(subjectId)
    tvSubject.background = getBgForSubject(context, subjects)
    tvSubject.text = subjects.toString()
}

/**
 * Uses the same id lookup as decorateSubjectTextView but sets the text colour instead of the
 * background.
 */
fun decorateSubjectTextViewColor(context: Context, tvSubject: TextView, subjectId: Int) {
    val subjects = Subjects.fromRaw(subjectId)
    tvSubject.setTextColor(getColorForSubject(subjects))
    tvSubject.text = subjects.toString()
}
