/*
 * Receives live status changes together with a Boolean exception flag.
 */
package com.dralatro.live.education.feature

interface ILiveStatusView : IView {

    fun onLiveStatusChanged(status: LiveStatus, exception: Boolean)

}
