/*
 * Builds one CourseServer implementation from the Retrofit instance for the live endpoint, created
 * the first time the object is accessed.
 */
package com.dralatro.live.education.module.course.introduction.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object CourseApi {
    val server: CourseServer =
        RetrofitManager.instance
            .getRetrofit(AppConf.endpointLive)
            .create(CourseServer::class.java)
}
