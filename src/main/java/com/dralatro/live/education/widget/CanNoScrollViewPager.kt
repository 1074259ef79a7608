/*
 * setNoScroll sets a flag that decides whether the pager takes touches at all. When the flag is
 * true, both touch hooks return false, so a swipe neither moves the pages nor is taken from the
 * child views.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * Pager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
class CanNoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MyViewPager(context, attrs) {

    private var noScroll = false

    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) false else super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) false else super.onInterceptTouchEvent(ev)
    }
}
