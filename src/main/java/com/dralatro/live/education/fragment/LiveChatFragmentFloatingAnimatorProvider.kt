/*
 * Builds the animator for the floating new-message alert button, with a 500 ms duration and the
 * owning FloatingButtonAnimator's listener attached.
 */
package com.dralatro.live.education.fragment

import android.view.ViewPropertyAnimator
import android.widget.Button
import com.dralatro.live.education.R

class LiveChatFragmentFloatingAnimatorProvider(private val animator: LiveChatFragment.FloatingButtonAnimator) : Function0<ViewPropertyAnimator> {


    override fun invoke(): ViewPropertyAnimator {

        // The !! throws if the fragment's view is null, so this must only run while the view
        // exists.
        return animator.fragment.view!!.findViewById<Button>(R.id.btn_new_message_floating_alert).animate().run {
            this.duration = 500
            setListener(animator.mListener)
            return@run this
        }
    }
}
