/*
 * A ViewPager whose swiping stays off until interactiveEnabled is set, and whose page changes
 * never animate.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class InteractiveViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    var interactiveEnabled: Boolean = false

    /**
     * Returning false from both touch methods means the pager neither consumes nor intercepts
     * gestures, so its children still receive them.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (interactiveEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (interactiveEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * The smoothScroll argument is ignored, so every change jumps straight to the page.
     */
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

}
