/*
 * Keeps a FloatingButtonAnimator's isAnimating flag in step with the new-message alert button's
 * animation and applies its show flag once the animation stops.
 */
package com.dralatro.live.education.fragment

import android.animation.Animator
import android.view.View
import android.widget.Button
import com.dralatro.live.education.R

class LiveChatFragmentFloatingAnimatorListener(private val owner: LiveChatFragment.FloatingButtonAnimator) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {
        owner.isAnimating = false
        // Does nothing if the fragment no longer has a view; otherwise show picks VISIBLE or
        // INVISIBLE.
        owner.fragment.view?.findViewById<Button>(R.id.btn_new_message_floating_alert)?.apply {
            visibility = if (owner.show) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Handled the same as end, so isAnimating is cleared and the button still settles to the
     * requested visibility.
     */
    override fun onAnimationCancel(animation: Animator?) {
        owner.isAnimating = false
        owner.fragment.view?.findViewById<Button>(R.id.btn_new_message_floating_alert)?.apply {
            visibility = if (owner.show) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onAnimationStart(animation: Animator?) {
        owner.isAnimating = true
    }
}
