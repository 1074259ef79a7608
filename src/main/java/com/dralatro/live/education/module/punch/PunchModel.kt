/*
 * Implements IPunchModel by checking input and forwarding each call to PunchApi.server. On null or
 * empty input it returns Observable.empty(), which completes without emitting, so subscribers get
 * neither a response nor an error. Every network observable is subscribed on the io scheduler and
 * delivers on the main thread.
 */
package com.dralatro.live.education.module.punch

import android.content.Context

import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.model.Model
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.module.punch.data.PunchStatusList
import com.dralatro.live.education.module.punch.data.PunchTime

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PunchModel(context: Context): Model(context), IPunchModel {

    override fun punchStatusLists(
            uid: String,
            lessons: Array<ClassScheduleLesson>?
    ): Observable<BaseResponse<PunchStatusList>> {
        // Holds each lesson's lessonId in array order, so two lessons give a two-element id array.
        val list = arrayListOf<String>()
        if (lessons.isNullOrEmpty()) {
            return Observable.empty()
        }
        lessons.forEach {
            list.add(it.lessonId)
        }
        return PunchApi.server
                .getPunchListStatus(uid, list.toTypedArray())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun punch(id: String?): Observable<BaseResponse<PunchInfoBean>> {
        // A null or empty id never reaches the server.
        if (id.isNullOrEmpty()) {
            return Observable.empty()
        }
        return PunchApi.server
                .punch(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The default of 10 for score_invested comes from the interface, since an override in Kotlin
     * inherits its default values.
     */
    override fun punchSignUp(cid: String?, uid: String, score_invested: Int): Observable<BaseResponse<PunchTime>> {
        if (cid.isNullOrEmpty()) {
            return Observable.empty()
        }
        return PunchApi.server
                .punchSignUp(cid, uid, score_invested)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
