/*
 * Lets AutoDispose end a subscription on an androidx Lifecycle event. peekLifecycle maps the
 * current state to the last event reached, and correspondingEvents gives the ending event: either
 * the fixed event passed to from, or a lookup through CORRESPONDING_EVENTS. lifecycle() streams
 * events starting with the current one, and each subscriber gets its own ArchLifecycleObserver,
 * which is removed when the subscription is disposed.
 */
package com.dralatro.live.education.util

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.LifecycleEndedException
import com.uber.autodispose.LifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.functions.Function

/**
 * Scope for AutoDispose bound to an androidx Lifecycle, the counterpart of
 * PresenterLifecycleScopeProvider.
 */
class AndroidLifecycleScopeProvider private constructor(private val lifecycle: Lifecycle, val event: Lifecycle.Event?)
    : LifecycleScopeProvider<Lifecycle.Event> {

    /**
     * One observable is shared, but every subscription registers a separate observer on the
     * lifecycle.
     */
    private val lifecycleObservable = LifecycleEventsObservable(lifecycle)

    override fun peekLifecycle(): Lifecycle.Event = lastEventOf(lifecycle.currentState)

    override fun correspondingEvents(): Function<Lifecycle.Event, Lifecycle.Event> {
        // With a fixed event, every subscription ends on that event, whenever it was made.
        return if (event != null) Function { event } else CORRESPONDING_EVENTS
    }

    override fun lifecycle(): Observable<Lifecycle.Event> = lifecycleObservable

    /**
     * On subscribe emits the event of the current state first, then the events that follow.
     */
    private class LifecycleEventsObservable(private val lifecycle: Lifecycle) : Observable<Lifecycle.Event>() {

        override fun subscribeActual(observer: Observer<in Lifecycle.Event>) {
            // Called off the main thread, the subscriber gets onError and no observer is added.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                observer.onError(IllegalStateException("Lifecycles can only be bound to on the main thread!"))
                return
            }
            val archObserver = ArchLifecycleObserver(lifecycle, observer)
            // onSubscribe comes before the first event, so the subscriber can dispose while
            // handling it. In that case the observer added next is removed at once.
            observer.onSubscribe(archObserver)
            observer.onNext(lastEventOf(lifecycle.currentState))
            // addObserver replays the events up to the current state at once; those are not new.
            lifecycle.addObserver(archObserver)
            // live is set only after addObserver returns, so the replayed events are ignored by
            // onStateChanged.
            archObserver.live = true
            if (archObserver.isDisposed) {
                lifecycle.removeObserver(archObserver)
            }
        }
    }

    private class ArchLifecycleObserver(private val lifecycle: Lifecycle,
                                        private val observer: Observer<in Lifecycle.Event>)
        : MainThreadDisposable(), LifecycleEventObserver {

        var live = false

        override fun onDispose() {
            lifecycle.removeObserver(this)
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // ON_ANY is never forwarded, and nothing is sent before live is set or after disposal.
            if (live && !isDisposed && event != Lifecycle.Event.ON_ANY) {
                observer.onNext(event)
            }
        }
    }

    companion object {

        /** The event a subscription made after [lastEvent] ends on. */
        val CORRESPONDING_EVENTS: Function<Lifecycle.Event, Lifecycle.Event> = Function { lastEvent ->
            when (lastEvent) {
                // Example: subscribing while resumed ends at ON_PAUSE, while created ends at
                // ON_DESTROY. ON_DESTROY or ON_ANY throws LifecycleEndedException.
                Lifecycle.Event.ON_CREATE -> Lifecycle.Event.ON_DESTROY
                Lifecycle.Event.ON_START -> Lifecycle.Event.ON_STOP
                Lifecycle.Event.ON_RESUME -> Lifecycle.Event.ON_PAUSE
                Lifecycle.Event.ON_PAUSE -> Lifecycle.Event.ON_STOP
                Lifecycle.Event.ON_STOP -> Lifecycle.Event.ON_DESTROY
                else -> throw LifecycleEndedException()
            }
        }

        private fun lastEventOf(state: Lifecycle.State): Lifecycle.Event = when (state) {
            // INITIALIZED is treated like CREATED, so a lifecycle that was never created ends at
            // ON_DESTROY.
            Lifecycle.State.INITIALIZED, Lifecycle.State.CREATED -> Lifecycle.Event.ON_CREATE
            Lifecycle.State.STARTED -> Lifecycle.Event.ON_START
            Lifecycle.State.RESUMED -> Lifecycle.Event.ON_RESUME
            Lifecycle.State.DESTROYED -> Lifecycle.Event.ON_DESTROY
        }

        /**
         * A null event selects CORRESPONDING_EVENTS.
         */
        fun from(lifecycle: Lifecycle, event: Lifecycle.Event? = null): AndroidLifecycleScopeProvider {
            return AndroidLifecycleScopeProvider(lifecycle, event)
        }

        fun from(owner: LifecycleOwner, event: Lifecycle.Event? = null): AndroidLifecycleScopeProvider {
            return AndroidLifecycleScopeProvider(owner.lifecycle, event)
        }
    }
}
