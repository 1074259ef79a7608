/*
 * Manages a single RabbitMQ connection and exposes connecting, disconnecting, binding queues to
 * the configured exchange and publishing as RxJava Observables; most of this work is subscribed on
 * one new-thread scheduler, and publishing runs on the io scheduler. connect opens the connection
 * with retries and then notifies registered listeners. bindQueue declares and binds a queue on its
 * own channel, attaches a consumer and records the result in chanMap by queue name; if there is no
 * connection it records the request in pendingChans and fails instead. When the broker connection
 * drops, the shutdown listener notifies listeners, disconnects and after five seconds reconnects
 * and rebinds every recorded queue, provided the app is in the foreground. A keep-alive timer,
 * restarted after each successful connect, calls reconnect every ten seconds in the foreground
 * unless a reconnect is already running.
 */
package com.dralatro.live.education.mq

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rabbitmq.client.AMQP
import com.rabbitmq.client.AlreadyClosedException
import com.rabbitmq.client.Channel
import com.rabbitmq.client.Connection
import com.rabbitmq.client.ConnectionFactory
import com.rabbitmq.client.DefaultConsumer
import com.rabbitmq.client.Envelope
import com.rabbitmq.client.ShutdownListener
import com.rabbitmq.client.ShutdownSignalException
import com.dralatro.live.education.AppConf
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.util.FastSafeIterableMap
import com.dralatro.live.education.util.Helper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import timber.log.Timber

class AMQPManager {

    companion object {
        /**
         * Created lazily on first use, so AppConf values are read then; automatic recovery is off
         * because the shutdown listener and keep-alive timer handle reconnection, and the
         * requested heartbeat of 15 seconds is also the value passed to onConnected.
         */
        private val DEFAULT_CONNECTION_FACTORY: ConnectionFactory by lazy {
            ConnectionFactory().apply {
                host = AppConf.rabbitMQDomain
                username = AppConf.rabbitMQUsername
                password = AppConf.rabbitMQPassword
                port = AppConf.rabbitMQPort
                virtualHost = AppConf.rabbitMQVHost
                isAutomaticRecoveryEnabled = false
                requestedHeartbeat = 15
            }
        }

        /**
         * Seconds between keep-alive ticks; the first tick fires one full interval after
         * scheduling, not immediately.
         */
        private const val KEEP_ALIVE_CHECK_INTERVAL = 10L

        private const val ROUTING_KEY_INTERACTIVE = "interactive"
    }

    /**
     * Null until connectInternal succeeds and reset to null by every disconnect; bindQueue and
     * publishMessage test it to decide whether a connection exists.
     */
    private var mConnection: Connection? = null

    private val mScheduler: Scheduler by lazy {
        Schedulers.newThread()
    }

    /**
     * Bound queues keyed by queue name, guarded by locking on the map itself; entries survive a
     * non-forced disconnect so reconnect can rebind them.
     */
    private val chanMap: HashMap<String, AMQPChannel> by lazy {
        hashMapOf<String, AMQPChannel>()
    }

    /**
     * Filled by bindQueue when mConnection is null; unbindQueue removes entries by queue name and
     * every disconnect clears the list.
     */
    private val pendingChans = arrayListOf<Pair<String, String>>() // queueName, routingKey

    /**
     * True only while connectInternal's blocking newConnection call runs; connect rejects new
     * calls while it is set.
     */
    var isConnecting = false
        private set
    var isConnected = false
        private set
    /**
     * Stops the keep-alive timer from starting a second reconnect while one is in progress.
     */
    private var isReconnecting = false

    /**
     * Listeners are map keys with Unit values, so each listener is held once; access is guarded by
     * the manager's monitor.
     */
    private val mOnAMQPManagerListener: FastSafeIterableMap<OnAMQPManagerListener, Unit> by lazy {
        FastSafeIterableMap<OnAMQPManagerListener, Unit>()
    }

    fun addOnAMQPManagerListener(listener: OnAMQPManagerListener) {
        synchronized(this) {
            mOnAMQPManagerListener.putIfAbsent(listener, Unit)
        }
    }

    fun removeOnAMQPManagerListener(listener: OnAMQPManagerListener) {
        synchronized(this) {
            mOnAMQPManagerListener.remove(listener)
        }
    }

    interface OnAMQPManagerListener {

        fun onConnected(heartbeatFrame: Int)

        fun onShutdown()
    }

    /**
     * Fires only for shutdowns not started by disconnect(), because disconnect removes this
     * listener before closing.
     */
    private val connectionShutdownListener: ShutdownListener = object : ShutdownListener {

        override fun shutdownCompleted(e: ShutdownSignalException) {
            Timber.e("shutdown by connection's error: ${e.isHardError}, by application action:${e.isInitiatedByApplication}, reason: ${e.reason}")
            synchronized(this@AMQPManager) {
                mOnAMQPManagerListener.forEach { (listener, _) ->
                    listener.onShutdown()
                }
            }
            // disconnect also disposes the keep-alive timer, so doFinally restarts it whether or
            // not a reconnect was attempted; in the background nothing reconnects here and the
            // restarted timer takes over once the app is in the foreground.
            disconnect()
                    .delay(5, TimeUnit.SECONDS)
                    .concatMap { if (AppHelper.appInForeground) reconnect() else Observable.just(Unit) }
                    .doFinally { scheduleKeepAliveChecker() }
                    .subscribeBy(
                            onError = {
                                Timber.e("re-connect error: ${it.localizedMessage}")
                            },
                            onComplete = {

                            }
                    )
        }
    }

    private fun connectInternal(): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Timber.i("connectInternal to amqp server...")
            isConnecting = true
            try {
                // Each attempt, including retries, gets a fresh name because connectionName builds
                // a new UUID on every read.
                mConnection = DEFAULT_CONNECTION_FACTORY.newConnection(connectionName).apply {
                    addShutdownListener(connectionShutdownListener)
                }
                isConnected = true
                Timber.d("create connection(${mConnection?.clientProvidedName}) to amqp server.")

                Timber.i("create connection success.")
                // Restarted on every successful connection; scheduleKeepAliveChecker first
                // disposes any earlier timer.
                scheduleKeepAliveChecker()
                emitSuccess(emitter, Unit)
            } catch (e: IOException) {
                Timber.i("create connection fail with IOException: ${e.localizedMessage}")
                emitError(emitter, e)
            } catch (e: TimeoutException) {
                Timber.i("create connection fail with TimeoutException: ${e.localizedMessage}")
                emitError(emitter, e)
            } finally {
                isConnecting = false
            }
        }.subscribeOn(mScheduler)
    }

    fun connect(): Observable<Unit> {
        // While an attempt is running, a second call fails at once with AMQPConnectingException;
        // otherwise retry(3) resubscribes after an IOException or TimeoutException, giving up to
        // four attempts, and listeners are notified only when one succeeds.
        return (if (isConnecting) Observable.error(AMQPConnectingException())
        else connectInternal().retry(3).subscribeOn(mScheduler))
                .doOnComplete {
                    synchronized(this@AMQPManager) {
                        mOnAMQPManagerListener.forEach { (listener, _) ->
                            listener.onConnected(DEFAULT_CONNECTION_FACTORY.requestedHeartbeat)
                        }
                    }
                }
    }

    /**
     * With force the bound queues are also forgotten, so a later reconnect has nothing to rebind.
     */
    fun disconnect(force: Boolean = false): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Timber.i("disconnect the connection of amqp server...")
            try {
                mConnection?.let {
                    it.removeShutdownListener(connectionShutdownListener)
                    // The shutdown listener was removed just before, so this close does not start
                    // the reconnect path.
                    it.close()
                }
                Timber.d("disconnect connection success.")
                disposeKeepAliveChecker()
                emitSuccess(emitter, Unit)
            } catch (e: IOException) {
                Timber.e("disconnect connection fail with IOException: ${e.localizedMessage}")
                emitError(emitter, e)
            } catch (e: AlreadyClosedException) {
                // An already closed connection counts as success, since the disconnected state is
                // reached anyway.
                Timber.i("disconnection the connection which is already closed.")
                emitSuccess(emitter, Unit)
            } finally {
                // Runs even when close threw, so the manager always ends in the disconnected
                // state.
                mConnection = null
                isConnected = false
                synchronized(pendingChans) { pendingChans.clear() }

                if (force) {
                    synchronized(chanMap) { chanMap.clear() }
                }
            }
        }.subscribeOn(mScheduler)
    }

    /**
     * One consumer per bound queue; it parses each delivery into a LiveCmd, forwards it to the
     * channel's msgPublisher and acknowledges it by hand, since basicConsume is called with
     * autoAck false.
     */
    private class AMQPConsumer(val chan: AMQPChannel) : DefaultConsumer(chan.channel) {

        override fun handleDelivery(consumerTag: String, envelope: Envelope, properties: AMQP.BasicProperties?, body: ByteArray?) {
            Timber.d("handleDelivery====> consumerTag: $consumerTag, envelope: $envelope, body: ${if (body != null) String(body) else ""}")
            val msg = formatMessage(body)
            msg?.let {
                Timber.d("ignoreExpiredRedeliver: ${chan.ignoreExpiredRedeliver} lastDeliverTime: ${chan.lastDeliverTime} time: ${msg.time}")
                // Only a redelivery on a channel with ignoreExpiredRedeliver set and older than
                // the last forwarded message is dropped; with lastDeliverTime 100, a redelivered
                // message of time 90 is dropped, while one of time 100 or 120 is forwarded and
                // becomes the new lastDeliverTime.
                if (!envelope.isRedeliver || !chan.ignoreExpiredRedeliver || chan.lastDeliverTime <= msg.time) {
                    chan.lastDeliverTime = msg.time
                    chan.msgPublisher.onNext(msg)
                } else {
                    Timber.i("drop the redeliver message because ignoreExpiredRedeliver is on")
                }
            }

            // Every delivery is acknowledged, including dropped, unparseable or empty ones, so the
            // broker does not resend them; the ack is skipped on a closed channel.
            if (chan.channel.isOpen) {
                chan.channel.basicAck(envelope.deliveryTag, false)
                Timber.d("basicAck")
            }
        }

        /**
         * Returns null for a null body or invalid JSON; a new Gson instance is built for each
         * message.
         */
        private fun formatMessage(body: ByteArray?): LiveCmd? {
            try {
                return body?.let { Gson().fromJson(String(it), LiveCmd::class.java) }
            } catch (e: JsonSyntaxException) {
                Timber.e("unable to format body: ${e.localizedMessage}")
            }
            return null
        }
    }

    /**
     * it is safe to repeatedly bind a queue.
     */
    fun bindQueue(queueName: String, routingKey: String, ignoreExpiredRedeliver: Boolean = false, autoDeleted: Boolean = false): Observable<AMQPChannel> {

        // A non-forced unbind closes any existing channel for this queue but keeps its chanMap
        // entry, so its settings carry over into the new binding.
        return unbindQueue(queueName, false)
                .concatMap {
                    if (mConnection == null) {
                        Timber.i("add a pending channel")
                        synchronized(pendingChans) { pendingChans.add(Pair(queueName, routingKey)) }
                        Observable.error(AMQPNotConnectException())
                    } else Observable.just(Unit)
                }
                .concatMap {
                    bindQueueInternal(queueName, routingKey, autoDeleted)
                }
                .map {
                    Timber.d("new bind chanel(queueName: $queueName, routingKey: $routingKey).")
                    // An existing entry keeps its ignoreExpiredRedeliver, autoDelete and
                    // lastDeliverTime, and only its channel and routing key change, so those two
                    // flags take effect only on the first bind of a queue name.
                    val chan = synchronized(chanMap) { chanMap[queueName] }?.apply {
                        channel = it
                        this.routingKey = routingKey
                    } ?: AMQPChannel(queueName = queueName,
                            routingKey = routingKey,
                            channel = it,
                            ignoreExpiredRedeliver = ignoreExpiredRedeliver,
                            autoDelete = autoDeleted)
                    chan.apply {
                        synchronized(chanMap) { chanMap[queueName] = this }
                        // The consumer uses manual acknowledgement; apply returns chan, so the
                        // stream emits the stored AMQPChannel.
                        channel.basicConsume(queueName, false, AMQPConsumer(this))
                        Timber.i("basicConsume")
                    }
                }
                .subscribeOn(mScheduler)
    }

    /**
     * Has no subscribeOn of its own and runs on the thread bindQueue subscribes on; it requires a
     * non-null mConnection, which bindQueue checks just before.
     */
    private fun bindQueueInternal(queueName: String, routingKey: String, autoDeleted: Boolean): Observable<Channel> {
        return Observable.create<Channel> { emitter ->
            Timber.i("bind queue...")
            try {
                mConnection!!.createChannel().apply {
                    // Durable, not exclusive, auto-delete as requested, no extra arguments.
                    queueDeclare(queueName, true, false, autoDeleted, null)
                    Timber.i("queueDeclare")
                    queueBind(queueName, AppConf.rabbitMQExchange, routingKey)
                    Timber.i("queueBind")
                    // Prefetch of one message with no byte limit, applied per consumer, so the
                    // broker holds back further deliveries until the current one is acknowledged.
                    basicQos(0, 1, false)
                    Timber.i("basicQos")

                    Timber.i("bind queue success")
                    Timber.d("bind queue($queueName) to exchange.")
                    emitSuccess(emitter, this)
                }
            } catch (e: AlreadyClosedException) {
                emitError(emitter, e)
            } catch (e: IOException) {
                emitError(emitter, e)
            }
        }
    }

    /**
     * Unbinds the queue from the exchange and closes its channel; AlreadyClosedException is
     * reported as success because the channel is already gone.
     */
    private fun unbindQueueInternal(chan: AMQPChannel): Observable<AMQPChannel> {
        return Observable.create<AMQPChannel> { emitter ->
            Timber.i("remove channel from connection...")
            try {
                chan.apply {
                    channel.queueUnbind(queueName, AppConf.rabbitMQExchange, routingKey)
                    Timber.d("unbind queue(${chan.queueName}) from current connection.")
                    channel.close()
                    Timber.i("close channel from connection success.")
                    emitSuccess(emitter, chan)
                }
            } catch (e: IOException) {
                emitError(emitter, e)
            } catch (e: TimeoutException) {
                emitError(emitter, e)
            } catch (e: AlreadyClosedException) {
                emitSuccess(emitter, chan)
            }
        }.subscribeOn(mScheduler)
    }

    /**
     * The default force removes the chanMap entry after a successful unbind; bindQueue passes
     * false to keep it.
     */
    fun unbindQueue(queueName: String, force: Boolean = true): Observable<Unit> {
        // first remove from pending list
        synchronized(pendingChans) {
            // Matching indexes are removed in reverse order so earlier removals do not shift later
            // ones; matches at 1 and 3 remove index 3, then 1.
            pendingChans
                    .asSequence()
                    .mapIndexed { index, pair -> if (pair.first == queueName) index else -1 }
                    .filter { it != -1 }
                    .toList()
                    .asReversed()
                    .forEach {
                        pendingChans.removeAt(it)
                    }
        }

        // With no entry for the queue this completes with one Unit at once; the entry is removed
        // only in doOnNext, so a failed unbind leaves it in place.
        return synchronized(chanMap) { chanMap[queueName] }?.let {
            unbindQueueInternal(it).doOnNext {
                if (force) {
                    synchronized(chanMap) { chanMap.remove(it.queueName) }
                }
            }.map {}
        } ?: Observable.just(Unit)
    }

    /**
     * Each message uses a short-lived channel that is closed in finally whether or not publishing
     * failed, and errors from that close are ignored.
     */
    fun publishMessage(routingKey: String, message: ByteArray) : Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            Timber.d("start")
            if (mConnection == null) {
                emitError(emitter, AMQPConnectingException())
                return@create
            }
            val channel = mConnection!!.createChannel()
            Timber.d("create tmp channel")
            try {
                channel.basicPublish(AppConf.rabbitMQExchange, routingKey, AMQP.BasicProperties(), message)
                Timber.d("basic publish")
            } catch (e: IOException) {
                Timber.e("basic publish exception: $e")
                emitError(emitter, e)
                return@create
            } finally {
                try {
                    channel.close()
                } catch (e: IOException) {

                } catch (e: TimeoutException) {

                }
            }

            // Reached only when basicPublish did not throw, after the channel has been closed.
            emitSuccess(emitter, Unit)
            Timber.i("publish message success")
        }.subscribeOn(Schedulers.io())
    }

    fun publishInteractiveMessage(message: ByteArray): Observable<Unit> {
        return publishMessage(ROUTING_KEY_INTERACTIVE, message)
    }

    private val connectionName: String get() = "amqp-client-${Helper.getUUID()}"

    internal fun reconnect(): Observable<Unit> {
        // Returns at once when a connection exists, is open and is flagged connected, which makes
        // each keep-alive tick cheap while connected.
        if (mConnection != null && mConnection?.isOpen != false && isConnected) {
            return Observable.just(Unit)
        }
        Timber.i("begin to reconnect to amqp server")
        // Set when reconnect is called, before the returned Observable is subscribed.
        isReconnecting = true
        // Rebinds chanMap entries one at a time from a snapshot taken under the lock, because
        // bindQueue writes into chanMap while this runs; if connect fails, for example with
        // AMQPConnectingException, the whole reconnect errors.
        return connect()
                .concatMap {
                    Observable.fromIterable(synchronized(chanMap) { chanMap.entries.toList() })
                            .concatMap { (queueName, chan) -> bindQueue(queueName, chan.routingKey, autoDeleted = chan.autoDelete) }
                            .map { }
                }
                .doOnComplete {
                    Timber.i("reconnect completed.")
                    isReconnecting = false
                }
                .doOnError {
                    Timber.i("reconnect error")
                    isReconnecting = false
                }
    }

    private var keepAliveChecker: Disposable? = null

    private fun scheduleKeepAliveChecker() {
        Timber.i("schedule a checker for keeping connection connectInternal state")
        disposeKeepAliveChecker()
        // interval ticks on RxJava's computation scheduler, and each tick runs only when no
        // reconnect is in progress and the app is in the foreground.
        keepAliveChecker = Observable.interval(KEEP_ALIVE_CHECK_INTERVAL, TimeUnit.SECONDS)
                .subscribeBy(
                        onNext = {
                            if (!isReconnecting && AppHelper.appInForeground) {
                                reconnect().subscribeBy(
                                        onError = {
                                            Timber.e("re-connect error: ${it.localizedMessage}")
                                        },
                                        onComplete = {

                                        }
                                )
                            }
                        }
                )
    }

    /**
     * Called from disconnect and before every new schedule, so an earlier timer is stopped before
     * another is stored.
     */
    private fun disposeKeepAliveChecker() {
        keepAliveChecker?.let {
            it.disposeIfNot()
        }
    }

    /**
     * Emits exactly one item and then completes; nothing is emitted once the subscriber has
     * disposed.
     */
    private fun <T> emitSuccess(emitter: ObservableEmitter<T>, item: T) {
        if (!emitter.isDisposed) {
            emitter.onNext(item)
            emitter.onComplete()
        }
    }

    /**
     * An error raised after disposal is dropped rather than delivered.
     */
    private fun <T> emitError(emitter: ObservableEmitter<T>, e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
