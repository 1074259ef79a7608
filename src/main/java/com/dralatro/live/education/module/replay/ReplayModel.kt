/*
 * Fetches a course's replay list, making no request when the id is null or empty, and delivers
 * results on the Android main thread.
 */
package com.dralatro.live.education.module.replay

import android.content.Context

import com.dralatro.live.education.model.Model

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ReplayModel(context : Context) : Model(context) ,IReplayModel{

    override fun requestReplays(courseId: String?): Observable<ReplaysBean> {
        // An empty Observable completes at once, so subscribers receive no item and no error.
        return if (courseId.isNullOrEmpty()) {
            Observable.empty()
        } else {
            ReplayApis.server.requestReplays(courseId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
