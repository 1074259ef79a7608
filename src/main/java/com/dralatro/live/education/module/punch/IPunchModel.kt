/*
 * Declares the punch operations a model must provide: status for a set of lessons, sign-up with an
 * invested score that defaults to 10, and punching by id. Each returns an RxJava Observable of a
 * BaseResponse wrapping the result.
 */
package com.dralatro.live.education.module.punch

import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.feature.IModel
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.module.punch.data.PunchStatusList
import com.dralatro.live.education.module.punch.data.PunchTime

import io.reactivex.Observable

interface IPunchModel: IModel {
    fun punchStatusLists(uid: String, lessons: Array<ClassScheduleLesson>?): Observable<BaseResponse<PunchStatusList>>
    fun punchSignUp(cid: String?, uid: String, score_invested: Int = 10): Observable<BaseResponse<PunchTime>>
    fun punch(id: String?): Observable<BaseResponse<PunchInfoBean>>
}
