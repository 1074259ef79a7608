/*
 * Property delegate that copies each new Boolean value onto the fragment's player as
 * playWhenReady; nothing happens while the fragment has no player.
 */
package com.dralatro.live.education.module.replay

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

private class PlayWhenReadyObservable(
        initialValue: Boolean,
        private val fragment: ReplayFragment
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        fragment.player?.run {
            this.playWhenReady = newValue
        }
    }
}
