/*
 * Declares the four presenter lifecycle events, the listener notified of them, and the state and
 * registration contract that Presenter fulfils.
 */
package com.dralatro.live.education.presenter

interface PresenterLifecycle {

    enum class Event {
        /** 关联View后调用 */
        ATTACH,
        /** 当页面进入onResume时调用 */
        ON_RESUME,
        /** 当页面进入onPause时调用 */
        ON_PAUSE,
        /** 取消关联View后调用*/
        DETACH
    }

    interface OnAttachStateChangedListener {
        fun onStateChanged(presenter: Presenter, state: Event)
    }

    var currentState: Event

    fun addOnAttachStateChangedListener(listener: OnAttachStateChangedListener)

    fun removeOnAttachStateChangesListener(listener: OnAttachStateChangedListener)

}
