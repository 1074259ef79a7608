/*
 * An Android bound service that keeps an AMQP connection open for its lifetime and passes
 * course-state messages for the current student id to registered listeners. onCreate connects
 * through AMQPManager and, once connected, binds the queue "live_<id>_course_state" with the
 * course_state routing key; onDestroy disconnects. setStudentId moves the binding to the new id's
 * queue and fetches suspend-lesson notices over HTTP. Messages from the bound channel are handled
 * on the main thread: a lesson_suspend_changed command triggers a notice fetch, and any other
 * command goes to listeners. Clients reach the service and its manager through the binder from
 * onBind.
 */
package com.dralatro.live.education.mq

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.dralatro.live.education.apis.LiveApisV2
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.util.FastSafeIterableMap
import com.dralatro.live.education.util.Helper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Random
import java.util.concurrent.TimeUnit
import timber.log.Timber

class AMQPService : Service() {
    private val mBinder = MessageQueueServiceBinder()
    private val mAMQPManager by lazy { AMQPManager() }

    /**听课id*/
    private var mStudentId = 0
    /**
     * Subscription to the current channel's message stream; it is disposed before a new one is
     * stored, so only the latest bound channel feeds listeners.
     */
    internal var msgConsumer: Disposable? = null

    private val listenerLocker = Any()
    /**
     * Used as a set with Unit values, so putIfAbsent makes a repeated registration a no-op.
     */
    internal val mAMQPListeners = FastSafeIterableMap<AMQPServiceListener, Unit>()

    override fun onCreate() {
        super.onCreate()
        Timber.d("onCreate")

        connectBroken()
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        disconnectBroken()
    }

    private fun connectBroken() {
        Timber.d("connectBroken")
        val amqpManager = mAMQPManager
        Timber.d("isConnected: ${amqpManager.isConnected}")
        // Skipping while connected or connecting keeps a repeated call from opening a second
        // connection.
        if (!amqpManager.isConnected && !amqpManager.isConnecting) {
            val serverRef = amqpManager.connect()
                    .concatMap {
                        Timber.d("mStudentId=$mStudentId")
                        bindCourseStateQueue()
                    }
            serverRef.subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onComplete = {
                        Timber.i("connectInternal amqp SERVER complete. ")
                    }
            )
        }
    }

    private fun disconnectBroken() {
        Timber.d("disconnectBroken")
        val serverRef = mAMQPManager
                .disconnect()
                .observeOn(AndroidSchedulers.mainThread())
        serverRef.subscribeBy(
                onError = {
                    Timber.e("disconnect amqp SERVER error: ${it.localizedMessage}")
                },
                onComplete = {
                    Timber.i("disconnect amqp SERVER complete.")
                }
        )
    }

    fun setStudentId(studentId: Int) {
        Timber.d("setStudentId=$studentId")
        // An unchanged id returns before any rebinding or notice fetch.
        if (mStudentId == studentId) {
            return
        }
        Timber.d("studentId change")

        val oldStudentId = mStudentId
        mStudentId = studentId

        val amqpManager = mAMQPManager
        // When not connected only the id is stored; binding happens later after the connection is
        // made.
        if (amqpManager.isConnected) {
            val unbindQueue = if (oldStudentId != mStudentId) {
                // For example, changing from 12 to 34 unbinds "live_12_course_state" and then
                // binds "live_34_course_state".
                amqpManager.unbindQueue("live_${oldStudentId}_course_state")
            } else
                Observable.just(Unit)
            val serverRef = unbindQueue
                    .concatMap { bindCourseStateQueue() }
            serverRef.subscribeBy(onError = {
                Timber.e("bind queue error: ${it.localizedMessage}")
            }, onComplete = {
                Timber.d("bind queue complete.")
            })
        }

        // Runs whether or not the broker is connected, since the notice comes from the HTTP API.
        getSuspendLessonNotice()
    }

    fun addAMQPServiceListener(listener: AMQPServiceListener) {
        synchronized(listenerLocker) {
            mAMQPListeners.putIfAbsent(listener, Unit)
        }
    }

    fun removeAMQPServiceListener(listener: AMQPServiceListener) {
        synchronized(listenerLocker) {
            mAMQPListeners.remove(listener)
        }
    }

    private fun bindCourseStateQueue(): Observable<AMQPChannel> {
        // An id of 0 gives an empty observable, which completes without emitting, so no consumer
        // is created.
        val observable: Observable<AMQPChannel> = if (mStudentId != 0) {
            val queueProvider = "live_${mStudentId}_course_state"
            mAMQPManager.bindQueue(
                    queueProvider,
                    RoutingKeyCourseState
            )
        } else {
            Observable.empty()
        }
        // Runs for each channel that the bind emits, replacing the previous consumer.
        return observable.doOnNext { channel ->
            Timber.d("observe msg publisher from channel.")
            msgConsumer?.disposeIfNot()
            msgConsumer = channel.msgPublisher
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                it.printStackTrace()
                            },
                            onNext = {
                                Timber.d("publish message: $it")
                                if (it.cmd == "lesson_suspend_changed") {
                                    // Instead of being forwarded, this command makes the service
                                    // refetch the notice after a random delay.
                                    getSuspendLessonNotice(true)
                                } else {
                                    for ((listener, _) in mAMQPListeners) {
                                        listener.onNewCourseState(it)
                                    }
                                }
                            }
                    )
        }
    }

    fun getSuspendLessonNotice(randomDelay: Boolean = false) {
        // Does nothing unless the user is logged in and the network is reachable.
        if (Personal.isLogged && Helper.isNetworkReachable(this)) {
            // Optional random delay of up to ten minutes
            Observable.timer(
                    if (randomDelay) (Random().nextDouble() * 10 * 60 * 1000).toLong() else 0,
                    TimeUnit.MILLISECONDS
            )
                    .concatMap {
                        LiveApisV2.server.getSuspendLessonNotice(mStudentId.toString())
                    }
                    .subscribeOn(Schedulers.io())
                    .retry(2)
                    .subscribeBy(
                            onNext = {
                                for ((listener, _) in mAMQPListeners) {
                                    listener.onLessonSuspendChanged(it.title, it.content)
                                }
                            },
                            onError = {
                                Timber.e(it)
                            }
                    )
        }
    }

    inner class MessageQueueServiceBinder : Binder() {
        val service: AMQPService?
            get() = this@AMQPService
        val aMQPClient: AMQPManager
            get() = mAMQPManager
    }

    interface AMQPServiceListener {
        fun onNewCourseState(message: LiveCmd)
        fun onLessonSuspendChanged(title: String, content: String)
    }

    /**
     * Gives empty bodies so a subclass overrides only the callback it needs.
     */
    abstract class AMQPServiceStub : AMQPServiceListener {
        override fun onNewCourseState(message: LiveCmd) {}
        override fun onLessonSuspendChanged(title: String, content: String) {}
    }

    companion object {
        private const val RoutingKeyCourseState = "course_state"
    }
}
