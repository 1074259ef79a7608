/*
 * Loads a student's timetable from the homepage server: the lesson topics for a month and the
 * lessons for one day, each returned as an observable. A studentId of 0 skips the request and
 * returns an empty observable, which completes without emitting anything, so subscribers must
 * handle completion with no items.
 */
package com.dralatro.live.education.model

import android.content.Context

import com.dralatro.live.education.apis.HomepageApis
import com.dralatro.live.education.data.ClassScheduleBean
import com.dralatro.live.education.data.ClassScheduleLessonTopic
import com.dralatro.live.education.feature.IClassScheduleModel

import io.reactivex.Observable

class ClassScheduleModel(context: Context, private val studentId: Int) : Model(context), IClassScheduleModel {

    override fun loadLessonTopic(year: Int, month: Int): Observable<Array<ClassScheduleLessonTopic>> {
        if (studentId == 0) {
            return Observable.empty()
        }
        return HomepageApis.server.getTimetableTopics(studentId.toString(), year, month)
    }

    override fun loadLessons(year: Int, month: Int, day: Int): Observable<ClassScheduleBean> {
        if (studentId == 0) {
            return Observable.empty()
        }
        return HomepageApis.server.getTimetableLessons(studentId.toString(), year, month, day)
    }
}
