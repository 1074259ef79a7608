/*
 * Adapts a PresenterLifecycle to AutoDispose: lifecycle() supplies the event stream, peekLifecycle
 * the current event, and correspondingEvents maps the event at binding time to the event that ends
 * the scope.
 */
package com.dralatro.live.education.util

import com.dralatro.live.education.presenter.PresenterLifecycle
import com.uber.autodispose.LifecycleEndedException
import com.uber.autodispose.LifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.functions.Function

class PresenterLifecycleScopeProvider private constructor(lifecycle: PresenterLifecycle, val event: PresenterLifecycle.Event?)
    : LifecycleScopeProvider<PresenterLifecycle.Event> {

    private val lifecycleObservable: PresenterLifecycleEventObservable = PresenterLifecycleEventObservable(lifecycle)

    override fun peekLifecycle(): PresenterLifecycle.Event {
        return lifecycleObservable.mEvent
    }

    override fun correspondingEvents(): Function<PresenterLifecycle.Event, PresenterLifecycle.Event> {
        return if (event != null) getSpecifiedEvent(event) else CORRESPONDING_EVENTS
    }

    override fun lifecycle(): Observable<PresenterLifecycle.Event> {
        return lifecycleObservable
    }

    companion object {

        /**
         * E.g. a stream bound during ON_RESUME is disposed at ON_PAUSE; binding at any other
         * event, such as DETACH, throws LifecycleEndedException.
         */
        val CORRESPONDING_EVENTS: Function<PresenterLifecycle.Event, PresenterLifecycle.Event> = Function { lastEvent ->
            when(lastEvent) {
                PresenterLifecycle.Event.ATTACH -> PresenterLifecycle.Event.DETACH
                PresenterLifecycle.Event.ON_RESUME -> PresenterLifecycle.Event.ON_PAUSE
                PresenterLifecycle.Event.ON_PAUSE -> PresenterLifecycle.Event.DETACH
                else -> throw LifecycleEndedException()
            }
        }

        /**
         * Ignores the current event, so from(lifecycle, DETACH) ends at DETACH even when bound
         * during ON_RESUME.
         */
        fun getSpecifiedEvent(event: PresenterLifecycle.Event): Function<PresenterLifecycle.Event, PresenterLifecycle.Event> = Function { _ ->
            event
        }

        /**
         * Passing no event selects CORRESPONDING_EVENTS, and each provider builds its own event
         * observable.
         */
        fun from(lifecycle: PresenterLifecycle, event: PresenterLifecycle.Event? = null): PresenterLifecycleScopeProvider {
            return PresenterLifecycleScopeProvider(lifecycle, event)
        }
    }
}
