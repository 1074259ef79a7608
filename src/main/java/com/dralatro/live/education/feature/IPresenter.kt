/*
 * Presenter lifecycle: attach a nullable view and model, detach, check whether attached, and
 * follow resume and pause.
 */
package com.dralatro.live.education.feature

/**
 * funtion: MVP Presenter 基础接口（父类）
 */
interface IPresenter<in V : IView, M : IModel> {

    fun attach(view: V?, model: M?)
    fun detach()
    fun isAttached(): Boolean
    fun onResume()
    fun onPause()
}
