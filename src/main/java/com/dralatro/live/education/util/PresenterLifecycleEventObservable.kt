/*
 * Turns a PresenterLifecycle's attach-state callbacks into an RxJava Observable of events. Each
 * subscription registers its own listener and forwards events until disposed, while a
 * BehaviorSubject keeps the latest event for synchronous reads through mEvent.
 */
package com.dralatro.live.education.util

import android.os.Looper
import com.dralatro.live.education.presenter.Presenter
import com.dralatro.live.education.presenter.PresenterLifecycle
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.subjects.BehaviorSubject

class PresenterLifecycleEventObservable(private val lifecycle: PresenterLifecycle) : Observable<PresenterLifecycle.Event>() {
    private val eventObservable: BehaviorSubject<PresenterLifecycle.Event> = BehaviorSubject.create()

    init {
        // Seeding with the current state gives mEvent a value before anyone subscribes.
        eventObservable.onNext(this.lifecycle.currentState)
    }

    /**
     * Re-reads currentState on every access, so the result tracks the lifecycle even with no
     * subscriber; DETACH is only a fallback for an empty subject.
     */
    val mEvent: PresenterLifecycle.Event
        get() {
            eventObservable.onNext(lifecycle.currentState)
            return eventObservable.getValue() ?: PresenterLifecycle.Event.DETACH
        }

    override fun subscribeActual(observer: Observer<in PresenterLifecycle.Event>) {
        // Off the main thread the observer gets an error and no listener is registered.
        if (!isMainThread()) {
            observer.onError(IllegalStateException("Lifecycles can only be bound to on the main thread!"))
            return
        }

        val lifecycleObserver = PresenterLifecycleObserver(lifecycle, observer, eventObservable)
        // The observer holds its disposable before the listener can forward any event.
        observer.onSubscribe(lifecycleObserver)
        lifecycle.addOnAttachStateChangedListener(lifecycleObserver)
    }

    private fun isMainThread(): Boolean {
        return try {
            Looper.myLooper() == Looper.getMainLooper()
        } catch (e: Exception) {
            // Any failure to query Looper counts as not being on the main thread.
            false
        }
    }


    private class PresenterLifecycleObserver(private val presenter: PresenterLifecycle, private val observer: Observer<in PresenterLifecycle.Event>,
                                             private val eventObservable: BehaviorSubject<PresenterLifecycle.Event>)
        : MainThreadDisposable(), PresenterLifecycle.OnAttachStateChangedListener {

        /**
         * MainThreadDisposable runs this once, on the main thread, where the listener was added.
         */
        override fun onDispose() {
            presenter.removeOnAttachStateChangesListener(this)
        }

        override fun onStateChanged(presenter: Presenter, event: PresenterLifecycle.Event) {
            if (!isDisposed) {
                observer.onNext(event)
                // The stored state advances here while a subscriber is attached, and is refreshed from the lifecycle when mEvent is read.
                eventObservable.onNext(event)
            }
        }
    }


}
