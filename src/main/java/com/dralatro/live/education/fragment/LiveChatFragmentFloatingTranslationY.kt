/*
 * Returns the floating new-message alert button's current height in pixels as a Float; it throws
 * if the fragment's view is null.
 */
package com.dralatro.live.education.fragment

import android.widget.Button
import com.dralatro.live.education.R

class LiveChatFragmentFloatingTranslationY(private val animator: LiveChatFragment.FloatingButtonAnimator) : Function0<Float>{

    override fun invoke(): Float {
        return animator.fragment.view!!.findViewById<Button>(R.id.btn_new_message_floating_alert).height.toFloat()
    }

}
