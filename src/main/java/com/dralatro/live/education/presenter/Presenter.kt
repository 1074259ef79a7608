/*
 * Tracks whether a presenter is attached to a view and whether it is paused, and broadcasts each
 * lifecycle step to registered listeners. Each of onAttach, onResume, onPause and onDetach first
 * updates the flags and currentState, then notifies listeners while holding the lock on this
 * instance. Adding and removing listeners take the same lock. onDetach also drops every listener,
 * so a listener must register again after the next attach.
 */
package com.dralatro.live.education.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.annotation.CallSuper

import com.dralatro.live.education.presenter.PresenterLifecycle.Event.*
import com.dralatro.live.education.presenter.PresenterLifecycle.OnAttachStateChangedListener
import com.dralatro.live.education.util.FastSafeIterableMap

@SuppressLint("StaticFieldLeak")
abstract class Presenter: PresenterLifecycle, PresenterLifecycleOwner {

    protected open var mContext: Context? = null
    /**
     * Bound to the main looper so subclasses can post work from background threads onto the UI
     * thread.
     */
    protected val mHandler = Handler(Looper.getMainLooper())

    /** 标志是否依附于View */
    protected var mIsAttached: Boolean = false

    /** 标志View是否处于暂停状态 */
    protected var mIsPaused: Boolean = false

    /**
     * Starts as DETACH until onAttach runs.
     */
    override var currentState = DETACH

    /**
     * Keyed by listener with Unit values, so the map serves as a set of listeners.
     */
    @SuppressLint("RestrictedApi")
    private val mOnAttachStateChangedListeners = FastSafeIterableMap<OnAttachStateChangedListener, Unit>()

    open fun onAttach(context: Context) {
        this.mContext = context
        mIsAttached = true
        currentState = ATTACH
        synchronized (this) {
            mOnAttachStateChangedListeners.asSequence().forEach { (it, _) ->
                it.onStateChanged(this, ATTACH)
            }
        }
    }

    open fun onResume() {
        mIsPaused = false
        currentState = ON_RESUME
        synchronized (this) {
            mOnAttachStateChangedListeners.asSequence().forEach { (it, _) ->
                it.onStateChanged(this, ON_RESUME)
            }
        }
    }

    open fun onPause() {
        mIsPaused = true
        currentState = ON_PAUSE
        synchronized (this) {
            mOnAttachStateChangedListeners.asSequence().forEach { (it, _) ->
                it.onStateChanged(this, ON_PAUSE)
            }
        }
    }

    @CallSuper
    open fun onDetach() {
        mIsAttached = false

        currentState = DETACH
        synchronized (this) {
            mOnAttachStateChangedListeners.asSequence().forEach { (it, _) ->
                it.onStateChanged(this, DETACH)
                // Each listener is removed right after it receives DETACH, which leaves the map
                // empty once the loop ends.
                mOnAttachStateChangedListeners.remove(it)
            }
        }
    }

    override fun getLifecycle(): PresenterLifecycle {
        return this
    }

    override fun addOnAttachStateChangedListener(listener: OnAttachStateChangedListener) {
        synchronized (this) {
            mOnAttachStateChangedListeners.putIfAbsent(listener, Unit)
        }
    }

    override fun removeOnAttachStateChangesListener(listener: OnAttachStateChangedListener) {
        synchronized (this) {
            mOnAttachStateChangedListeners.remove(listener)
        }
    }

}
