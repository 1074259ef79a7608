/*
 * Adds network-change and countdown support on top of VMPresenter. A connectivity broadcast
 * receiver is registered in onResume and unregistered in onPause. It forwards each non-null
 * NetworkInfo to the overridable onConnectivityChanged hook, so subclasses hear about network
 * changes only while resumed. startCountdown builds a one-second main-thread timer tied to the
 * DETACH event.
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
import com.dralatro.live.education.presenter.PresenterLifecycle.Event.*

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

abstract class ReplayBasePresenter<V: IView, M: IModel>(
        context: Context
) : VMPresenter<V, M>(context) {

    companion object {
        var DEFAULT_RETRY_TIMES: Long = 2
            private set
    }

    private val mConnectivityBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                val connMgr = context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // A broadcast that yields no NetworkInfo is ignored rather than passed on.
                val info = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connMgr, intent) ?: return
                onConnectivityChanged(info)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        context.registerReceiver(mConnectivityBroadcast, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        // This must follow a matching onResume, because Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        context.unregisterReceiver(mConnectivityBroadcast)
    }

    protected fun startCountdown(duration: Long, onTick: ((Long) -> Unit)? = null, onComplete: () -> Unit): Disposable {
        // Emits 0 through duration and reports duration minus each value. With duration 3, it
        // ticks 3, 2, 1, 0 at zero to three seconds and then completes. The returned Disposable
        // lets callers cancel earlier.
        return Observable.intervalRange(0, duration + 1, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this, DETACH)
                .subscribeBy(onNext = {
                    onTick?.invoke(duration - it)
                }, onComplete = onComplete)
    }

    open fun onConnectivityChanged(networkInfo: NetworkInfo) {

    }

}
