/*
 * Live course data source. The fetch methods return RxJava Observables, while the get methods
 * answer at once with nullable values.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.LiveCourseDataBean
import com.dralatro.live.education.data.LiveCourseScoreDetail
import com.dralatro.live.education.data.LivePushLongBean

import io.reactivex.Observable

interface ILiveModel : IModel {

    fun fetchLiveLong(): Observable<LiveCourseScoreDetail>

    /**
     * 获取回放信息
     */
    fun fetchLiveCourseInfo(): Observable<LiveCourseDataBean>

    /**
     * 获取奖励积分以及直播时长概要信息
     */
    fun fetchLivePushLong(): Observable<LivePushLongBean>

    /**
     * getStudentDisplayName, getBadgeName and getLiveCourseInfo may each return null.
     */
    fun getStudentDisplayName(): String?

    fun getBadgeName(): String?

    fun getLiveCourseInfo(): LiveCourseDataBean?

    /**
     * 提交直播时长
     */
    fun uploadLiveWatchLong(watchLong: Long): Observable<Unit>

}
