/*
 * Live status presenter that fetches the course and starts or stops status polling.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.LiveBean

interface ILiveStatusPresenter : ILiveBasePresenter<ILiveStatusView, ILiveStatusModel> {

    companion object {

        /**
         * Starts at 8 * 1000, and its setter is private to this interface.
         */
        var POLLING_INTERVAL: Long = (8 * 1000)

            private set

    }

    fun fetchLiveCourse()

    fun getLiveInfo(): LiveBean?

    fun startLiveStatusPolling()

    fun stopLiveStatusPolling()

}
