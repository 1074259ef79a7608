/*
 * Keeps one shared QuestionServer built on the question base URL, plus two state numbers that
 * anyone can read but only this object can change.
 */
package com.dralatro.live.education.module.homework

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.compat.RetrofitManager

object QuestionApis {
    val request = RetrofitManager.instance.getRetrofit(AppConf.questionUrl)
        .create(QuestionServer::class.java)

    var STATE_EXERCISE = 1
        private set
    var STATE_SUBMITTED = 2
        private set
}
