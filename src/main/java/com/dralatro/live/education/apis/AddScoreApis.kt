/*
 * Holds one AddScoreServer, created on first access of the object from the live endpoint and then
 * shared by every add-score request.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

/**
 * <p>
 *   收集学生成就
 * </p>
 */
object AddScoreApis {
    val server: AddScoreServer = RetrofitManager.instance.getRetrofit(AppConf.endpointLive).create(AddScoreServer::class.java)
}
