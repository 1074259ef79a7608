/*
 * Exposes a PresenterLifecycle; Presenter returns itself here.
 */
package com.dralatro.live.education.presenter

interface PresenterLifecycleOwner {

    fun getLifecycle(): PresenterLifecycle

}
