/*
 * Holds the data for one live course for the current user, looked up by course id and
 * Personal.uid. Course info is fetched once and then served from memory. That same fetch stores
 * the badge and student display names that the two plain getters return, so both stay null until
 * fetchLiveCourseInfo has emitted. The push-duration, score-detail and watch-time upload calls go
 * to the server every time they are called.
 */
package com.dralatro.live.education.model

import android.content.Context

import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.LiveCourseDataBean
import com.dralatro.live.education.data.LiveCourseScoreDetail
import com.dralatro.live.education.data.LivePushLongBean
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.extension.concatData1
import com.dralatro.live.education.feature.ILiveModel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class LiveModel(context: Context, val courseId: String) : Model(context), ILiveModel {

    private var mCourseBean: LiveCourseDataBean? = null
    private var liveDurationBean: LivePushLongBean? = null
    private var userBadgeName: String? = null
    private var studentDisplayName: String? = null

    override fun getLiveCourseInfo(): LiveCourseDataBean? {
        return mCourseBean
    }

    override fun fetchLiveCourseInfo(): Observable<LiveCourseDataBean> {
        // On a cache hit the stored bean is emitted without a request; on a miss the network chain
        // below runs when the result is subscribed.
        return if (mCourseBean != null) {
            Observable.just(mCourseBean!!)
        } else {
            LiveApis.server.getLiveCourseInfos(courseId, Personal.uid)
                    .concatData()
                    .flatMap { course ->
                        Timber.d("badgeName: ${course.F_badge_name}")
                        // The names are stored before the F_course check, so they are kept even
                        // when the course itself is missing.
                        userBadgeName = course.F_badge_name
                        studentDisplayName = course.F_student_display_name
                        if (course.F_course != null) {
                            Observable.just(course)
                        } else {
                            // With no F_course nothing is emitted and mCourseBean stays null, so
                            // the next call sends the request again.
                            Observable.empty()
                        }
                    }
                    .doOnNext {
                        mCourseBean = it
                    }
        }
    }

    override fun fetchLivePushLong(): Observable<LivePushLongBean> {
        // Personal.uid must parse as an Int, here and in uploadLiveWatchLong, or toInt throws
        // NumberFormatException.
        return LiveApis.server.getLivePushLong(Personal.uid.toInt(), courseId)
                .doOnNext {
                    liveDurationBean = it
                }
    }

    override fun fetchLiveLong(): Observable<LiveCourseScoreDetail> {
        return LiveApis.server.getCouseScoreDetail(courseId, Personal.uid).concatData1()
    }

    override fun uploadLiveWatchLong(watchLong: Long): Observable<Unit> {
        return LiveApis.server.uploadLiveWatchLong(Personal.uid.toInt(), courseId, watchLong)
                .subscribeOn(Schedulers.io())
                .concatData()
    }

    override fun getBadgeName(): String? {
        return userBadgeName
    }

    override fun getStudentDisplayName(): String? {
        return studentDisplayName
    }

}
