/*
 * Calendar data source built on RxJava Observables: one call loads lesson topics for a month, the
 * other loads one day's lessons.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.ClassScheduleBean
import com.dralatro.live.education.data.ClassScheduleLessonTopic

import io.reactivex.Observable

interface IClassScheduleModel : IModel {

    fun loadLessonTopic(year: Int, month: Int): Observable<Array<ClassScheduleLessonTopic>>

    fun loadLessons(year: Int, month: Int, day: Int): Observable<ClassScheduleBean>

}
