/*
 * Live playback presenter. It takes a nullable TextureView and ILivePlayer, toggles and checks
 * stream quality, and fetches stream URLs with a mobile-data flag.
 */
package com.dralatro.live.education.feature

import android.view.TextureView

import com.dralatro.live.education.media.ILivePlayer

interface ILivePlayPresenter : ILiveBasePresenter<ILivePlayView, ILivePlayModel> {

    fun setTextureView(textureView: TextureView?)

    fun attachMediaPlayer(player: ILivePlayer?)

    fun canToggleStreamQuality(): Boolean

    fun toggleStreamQuality(quality: LiveStreamQuality)

    fun fetchStreamUrls(canUseMobileData: Boolean)

}
