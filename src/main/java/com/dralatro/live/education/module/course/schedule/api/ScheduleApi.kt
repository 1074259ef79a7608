/*
 * Creates one ScheduleServer Retrofit client against the live endpoint when the object is first
 * accessed.
 */
package com.dralatro.live.education.module.course.schedule.api

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object ScheduleApi {

    val server: ScheduleServer =
        RetrofitManager.instance.getRetrofit(AppConf.endpointLive)
            .create(ScheduleServer::class.java)

}
