/*
 * Helpers for RxJava 2 streams: delayed repeat and retry, unwrapping BaseResponse envelopes into
 * their data or an ApiException, and AutoDispose scoping tied to Android or presenter lifecycles.
 * The pieces chain: concatData turns responses into data, autoDispose wraps the stream in an
 * ObservableSubscribeProxy, and subscribeBy subscribes that proxy with named callbacks.
 */
package com.dralatro.live.education.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.apis.API_RESPONSE_CODE_SUCCESS
import com.dralatro.live.education.apis.NEW_API_RESPONSE_CODE_SUCCESS
import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.presenter.Presenter
import com.dralatro.live.education.presenter.PresenterLifecycle
import com.dralatro.live.education.util.AndroidLifecycleScopeProvider
import com.dralatro.live.education.util.PresenterLifecycleScopeProvider
import com.uber.autodispose.ObservableScoper
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.OnErrorNotImplementedException
import java.util.concurrent.TimeUnit

/**
 * Disposes only while not yet disposed and returns Unit either way, so calling it twice is
 * harmless.
 */
fun Disposable.disposeIfNot() = if (!this.isDisposed) this.dispose() else Unit

/**
 * Re-subscribes after every completion, waiting the delay first; with 5 and SECONDS, a completion
 * at t restarts at t+5s. Errors are not repeated.
 */
fun <T : Any> Observable<T>.repeatDelay(delay: Long, unit: TimeUnit): Observable<T> {
    return this.repeatWhen {
        it.delay(delay, unit)
    }
}

/**
 * Re-subscribes after every error with the delay and never gives up, so errors never reach
 * downstream.
 */
fun <T : Any> Observable<T>.retryDelay(delay: Long, unit: TimeUnit): Observable<T> {
    return this.retryWhen {
        it.delay(delay, unit)
    }
}

/**
 * concatMap keeps response order and handles one envelope at a time.
 */
fun <T : Any> Observable<BaseResponse<T>>.concatData(): Observable<T> {
    return this.concatMap { response ->
        Observable.create<T> { emitter ->
            if (emitter.isDisposed) return@create
            // Either success code is accepted; any other code becomes an ApiException.
            if (response.F_responseNo != API_RESPONSE_CODE_SUCCESS
                    && response.F_responseNo != NEW_API_RESPONSE_CODE_SUCCESS) {
                // This error ends the whole stream, so later responses are never processed.
                emitter.onError(ApiException(response))
                return@create
            }
            // A successful response with null data completes without emitting anything.
            if (response.F_data != null) {
                emitter.onNext(response.F_data!!)
            }
            emitter.onComplete()
        }
    }
}

/**
 * Re-emits each item unchanged, in order, one at a time.
 */
fun <T : Any> Observable<T>.concatData1(): Observable<T> {
    return this.concatMap { response ->
        Observable.create<T> { emitter ->
            if (emitter.isDisposed) return@create
            emitter.onNext(response)
            emitter.onComplete()
        }
    }
}

fun <T : Any> Observable<T>.autoDispose(lifecycle: Lifecycle, event: Lifecycle.Event? = null)
        : ObservableSubscribeProxy<T> {
    // The event is passed as is to AndroidLifecycleScopeProvider, which decides when the
    // subscription is disposed.
    return this.to(ObservableScoper<T>(AndroidLifecycleScopeProvider.from(lifecycle, event)))
}

fun <T : Any> Observable<T>.autoDispose(owner: LifecycleOwner, event: Lifecycle.Event? = null)
        : ObservableSubscribeProxy<T> {
    return this.to(ObservableScoper<T>(AndroidLifecycleScopeProvider.from(owner, event)))
}

fun <T : Any> Observable<T>.autoDispose(lifecycle: PresenterLifecycle,
                                        event: PresenterLifecycle.Event? = null)
        : ObservableSubscribeProxy<T> {
    return this.to(ObservableScoper<T>(PresenterLifecycleScopeProvider.from(lifecycle, event)))
}

fun <T : Any> Observable<T>.autoDispose(owner: Presenter, event: PresenterLifecycle.Event? = null)
        : ObservableSubscribeProxy<T> {
    // Uses the presenter's own lifecycle, like the PresenterLifecycle overload.
    return this.to(ObservableScoper<T>(PresenterLifecycleScopeProvider.from(owner.getLifecycle(), event)))
}

/**
 * The default onError throws OnErrorNotImplementedException, so unhandled errors are not silently
 * lost. onNext comes last so it can be written as a trailing lambda.
 */
fun <T : Any> ObservableSubscribeProxy<T>.subscribeBy(
        onError: (t: Throwable) -> Unit = { throw OnErrorNotImplementedException(it) },
        onComplete: () -> Unit = {},
        onNext: (t: T) -> Unit = {}): Disposable {
    return this.subscribe({ onNext(it) }, { onError(it) }, { onComplete() })
}
