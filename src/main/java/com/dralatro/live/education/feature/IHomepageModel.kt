/*
 * Homepage data source that returns RxJava Observables for the user profile, study progress,
 * statistics and messages.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.HomepageMessage
import com.dralatro.live.education.data.HomepageMessageBean
import com.dralatro.live.education.data.UserProfile
import com.dralatro.live.education.data.UserProgressExtras
import com.dralatro.live.education.data.UserStatisticBean

import io.reactivex.Observable

interface IHomepageModel : IModel {

    fun getUserProfile(): Observable<UserProfile>

    fun getStudyProgressExtras(): Observable<Array<UserProgressExtras>>

    fun getStudyStatisticExtras(): Observable<UserStatisticBean>

    /**
     * Takes only a timestamp and emits one HomepageMessageBean. getMessagePrevious also takes a
     * page number and emits a bare array.
     */
    fun getMessageForward(timestamp: Long): Observable<HomepageMessageBean>

    fun getMessagePrevious(timestamp: Long, pageNum: Int): Observable<Array<HomepageMessage>>

    fun getTopMessage(): Observable<Array<HomepageMessage>>

}
