/*
 * Replay chat model. It preloads a chat log from a URL, takes player position and duration as
 * lambdas, and exposes nullable observables of new messages and actions.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.im.IMMessage

import io.reactivex.Observable

interface IReplayChatModel : IModel {

    fun preloadChatLog(chatLogUrl: String)
    fun setPlayerObserver(position: () -> Long, duration: () -> Long)
    fun getNewMessagePublisher(): Observable<IMMessage>?
    fun getActionPublisher(): Observable<String>?
    fun startMessagePublisher(drug: Boolean)
    fun stopMessagePublisher()
    fun setVideoStartTime(videoStart: Long)
    fun isChatLogLoaded(): Boolean
}
