package com.dralatro.live.education.module.room.focus

import android.annotation.SuppressLint
import com.google.gson.JsonObject
import com.dralatro.live.education.config.Personal
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * One tracking session at a time; all callers share this state.
 */
object TrackerFocus {

    private var mLessonId = ""
    private var mStartTrackTime = 0L
    private var mEndTrackTime = 0L

    private var mFocus = ""

    fun init(lessonId: String) {
        mLessonId = lessonId
        mFocus = ""
    }

    fun startFaceTrack() {
        mFocus = ""
        mStartTrackTime = System.currentTimeMillis()
    }

    /**
     * Each character should be one digit. The string keeps growing until the next startFaceTrack
     * or init.
     */
    fun setFaceFocus(facous: String) {
        mFocus += facous
    }

    fun endFaceTrack() {
        mEndTrackTime = System.currentTimeMillis()
        reportTrack()
    }

    @SuppressLint("CheckResult")
    fun reportTrack() {
        var focus = 0
        var count = 0
        for (f in mFocus.toCharArray()) {
            // Digit math: '7' - '0' is 7. Any non-digit character skews the sum.
            focus += f - '0'
            count++
        }
        // Integer mean, truncated: "354" sums to 12, and 12 / 3 gives 4. Empty input skips the
        // division by zero and reports 0.
        if (mFocus.isNotEmpty()) {
            focus /= count
        }

        val jsonObject = JsonObject()
        jsonObject.addProperty("lesson_id", mLessonId)
        jsonObject.addProperty("focus", focus.toString())
        jsonObject.addProperty("begin_time", mStartTrackTime.toString())
        jsonObject.addProperty("finish_time", mEndTrackTime.toString())
        // Milliseconds between the start and end timestamps.
        jsonObject.addProperty("duration",
                (mEndTrackTime - mStartTrackTime).toString())
        jsonObject.addProperty("uid", Personal.uid)
        jsonObject.addProperty("type", "LOG_TYPE_FOCUS")

        val json = jsonObject.toString()

        val body = RequestBody.create(MediaType.parse(
                "application/json; charset=utf-8"), json)

        // Failures are only printed; the report is not retried.
        FaceApis.server.uploadFocus(Personal.uid, body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {
                    it.printStackTrace()
                })
    }
}
