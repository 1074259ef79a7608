/*
 * Each call builds a new player event listener that asks the presenter to fetch the live state
 * again when the player reports an unknown or I/O error.
 */
package com.dralatro.live.education.presenter

import com.dralatro.live.education.media.ILivePlayer
import com.dralatro.live.education.media.LivePlayerEventListener
import timber.log.Timber

class LivePlayerListenerFactory(private val presenter: LivePresenter) : () -> LivePlayerEventListener{
    override fun invoke(): LivePlayerEventListener {
        return object : LivePlayerEventListener() {
            override fun onError(player: ILivePlayer, code: Int) {
                // The base listener's onError runs first; error codes other than these two are
                // only logged.
                super.onError(player, code)
                Timber.d("onError: $code")
                if (code == ILivePlayer.ERROR_UNKNOWN ||
                    code == ILivePlayer.ERROR_CODE_IO_ERROR){
                    presenter.getLiveState()
                }
            }
        }
    }
}
