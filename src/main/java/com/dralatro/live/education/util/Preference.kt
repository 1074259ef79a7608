/*
 * Wraps one SharedPreferences entry as a typed property: the companion factories pair a file and
 * key with a default, and reading or writing value goes through findPreference or putPreference.
 * Those pick the typed getter or setter from the runtime type of the default or of the new value.
 * Only Long, String, Int, Boolean and Float are handled, and the file is opened lazily on first
 * access.
 */
package com.dralatro.live.education.util

import android.content.Context
import android.content.SharedPreferences
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R

/**
 * The default's runtime type decides how the key is read, so a null default makes every read
 * throw; e.g. credit has default 0, so reads use getInt and return 0 until something is stored.
 */
class Preference<T> (val context: Context, val preferenceName: String, val name: String, val default: T?) {

    companion object {

        /**
         * Every factory except previewVideos uses the "educations" file, and wrappers built for
         * the same file and key share one stored entry.
         */
        fun banners(context: Context) = Preference(context, "educations", "banners", "")
        fun recommend(context: Context) = Preference(context, "educations", "recommend", "")
        fun privacy(context: Context) = Preference(context, "educations", "privacy", "")
        fun newUser(context: Context) = Preference(context, "educations", "new_user_id", "")

        /**
         * These defaults come from the application's resources when the factory is called, not
         * from the passed context.
         */
        fun grade(context: Context) = Preference(context, "educations", "grade",
                EducationApplication.INSTANCE.resources.getString(R.string.default_choice))
        fun grades(context: Context) = Preference(context, "educations", "grades",
                EducationApplication.INSTANCE.resources.getString(R.string.default_grades))
        fun subject(context: Context) = Preference(context, "educations", "subject",
                EducationApplication.INSTANCE.resources.getString(R.string.default_choice))
        fun subjects(context: Context) = Preference(context, "educations", "subjects",
                EducationApplication.INSTANCE.resources.getString(R.string.default_subjects))
        fun labels(context: Context) = Preference(context, "educations", "labels", "")
        fun agreeFace(context: Context) = Preference(context, "educations", "face_agree", false)

        fun adVersion(context: Context) = Preference(context, "educations", "advertisement_viewed", 0)

        fun previewVideos(context: Context) = Preference(context, "live_preview", "preview_videos", "")

        fun credit(context: Context) = Preference(context, "educations", "credit", 0)
        fun exp(context: Context) = Preference(context, "educations", "exp", 0)
        fun expRange(context: Context) = Preference(context, "educations", "exp_range", "0-100")
        fun ranking(context: Context) = Preference(context, "educations", "ranking", 0)
        fun level(context: Context) = Preference(context, "educations", "level", 0)

        fun pkLevel(context: Context) = Preference(context, "educations", "pk_level", 0)
        fun pkLevelName(context: Context) = Preference(context, "educations", "pk_level_name", "童生")
        fun pkRefuse(context: Context) = Preference(context, "educations", "pk_refuse", "")
        fun plus(context: Context) = Preference(context, "educations", "plus", 0)
        fun store(context: Context) = Preference(context, "educations", "store", "")
    }

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    /**
     * An absent key yields default, and assigning null is ignored, so any stored value stays in
     * place.
     */
    var value: T?
        get() {
            return findPreference(name, default)
        }
        set(value) {
            value?.let {
                putPreference(name, value)
            }
        }

    private fun <U> findPreference(name: String, value: U): U {
        val result: Any = when(value) {
            is Long -> sharedPreferences.getLong(name, value)
            is String -> sharedPreferences.getString(name, value)
            is Int -> sharedPreferences.getInt(name, value)
            is Boolean -> sharedPreferences.getBoolean(name, value)
            is Float -> sharedPreferences.getFloat(name, value)
            else -> throw IllegalArgumentException("This rawType can not be saved")
        }

        @Suppress("UNCHECKED_CAST")
        return result as U
    }

    /**
     * Storing a type that differs from the default's type makes later reads of that key fail in
     * SharedPreferences with ClassCastException.
     */
    private fun <U> putPreference(name: String, value: U) {
        val editor = sharedPreferences.edit()
        // Each branch returns the editor, so apply() commits whichever put ran; the else branch
        // throws before anything is written.
        when(value) {
            is Long -> editor.putLong(name, value)
            is String -> editor.putString(name, value)
            is Int -> editor.putInt(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Float -> editor.putFloat(name, value)
            else -> throw IllegalArgumentException("This rawType can not be saved")
        }.apply()
    }



}
