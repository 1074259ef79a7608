/*
 * Extends VMPresenter with two shared services for live screens. The first is a connectivity
 * receiver that is registered for CONNECTIVITY_ACTION only while the presenter is resumed and
 * forwards each non-null NetworkInfo to the overridable onConnectivityChanged hook. The second is
 * a pair of once-per-second timers that run on the main thread and are disposed automatically at
 * the DETACH lifecycle event.
 */
package com.dralatro.live.education.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

import androidx.core.net.ConnectivityManagerCompat

import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.IModel
import com.dralatro.live.education.feature.IView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

abstract class LiveBasePresenter<View : IView, Model : IModel>(context: Context) :
    VMPresenter<View, Model>(context) {

    companion object {
        //默认重试次数
        val DEFAULT_RETRY_TIMES = 2L
    }

    override fun onResume() {
        super.onResume()
        context.registerReceiver(
            mConnectivityBroadcast,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        // Android throws if a receiver is unregistered when it is not registered, so each onPause
        // must follow a matching onResume.
        context.unregisterReceiver(mConnectivityBroadcast)
    }

    /**
     * This does nothing by default, and subclasses override it to react to network changes on the
     * thread that delivers the broadcast.
     */
    open fun onConnectivityChanged(networkInfo: NetworkInfo) {
    }

    /**
     * The receiver is created with the presenter, so the same instance is registered and
     * unregistered on every resume and pause.
     */
    private val mConnectivityBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                val networkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager, intent
                )
                // A null NetworkInfo from the broadcast is skipped, so the hook never receives
                // null.
                networkInfo?.let { this@LiveBasePresenter.onConnectivityChanged(it) }
            }
        }
    }

    /**
     *
     * 开启一个倒计时
     *
     * @param duration   秒
     * @param onTick     参数为剩余秒数
     * @param onComplete 完成的回调
     */
    protected fun startCountdown(
        duration: Long,
        onTick: ((value: Long) -> Unit)? = null,
        onComplete: () -> Unit
    ): Disposable {
        // For example, with a duration of 3, the stream emits 0, 1, 2 and 3 at 0, 1, 2 and 3
        // seconds, onTick receives 3, 2, 1 and 0, and onComplete then fires.
        return Observable.intervalRange(0, duration + 1, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, PresenterLifecycle.Event.DETACH)
            .subscribeBy(onComplete = { onComplete() }, onNext = { onTick?.invoke(duration - it) })
    }

    /**
     * @see startCountdown
     */
    protected fun startCountdown1(onTick: (value: Long) -> Unit): Disposable {
        // The first value, 0, arrives after one second. The stream never completes and runs until
        // the returned Disposable is disposed or DETACH occurs.
        return Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, PresenterLifecycle.Event.DETACH)
            .subscribeBy(onNext = { onTick(it) })
    }
}
