/*
 * Presenter base that shares a request retry count of 2, with a private setter.
 */
package com.dralatro.live.education.feature

interface ILiveBasePresenter<V : IView, M : IModel> : IPresenter<V, M> {

    companion object {

        var REQUEST_RETRY_COUNT: Long = 2

            private set

    }

}
