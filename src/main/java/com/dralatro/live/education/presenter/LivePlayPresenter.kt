/*
 * Drives live and replay playback for one lesson by linking an ILivePlayer, the view and the
 * model. On attach it loads course info; a course whose F_live_model is 3 fetches a push length
 * and prepares a replay, and any other course fetches RTMP info and opens it at the chosen
 * quality. Player events, connectivity changes and quality toggles all lead back into
 * retryPlayingLive or prepareRTMPStream. Requests are bound to the DETACH event through
 * autoDispose, and every view update is posted through mHandler. attachMediaPlayer must run before
 * attach, or the player listeners are never registered.
 */
package com.dralatro.live.education.presenter

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.util.Log
import android.view.TextureView

import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ERROR_CODE_RTMP_NOT_EXISTED
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.LiveRTMPBean
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.extension.subscribeBy
import com.dralatro.live.education.feature.ILiveBasePresenter
import com.dralatro.live.education.feature.ILivePlayModel
import com.dralatro.live.education.feature.ILivePlayPresenter
import com.dralatro.live.education.feature.ILivePlayView
import com.dralatro.live.education.feature.LiveStreamQuality
import com.dralatro.live.education.feature.LoadStreamResult
import com.dralatro.live.education.media.ExoMediaPlayer
import com.dralatro.live.education.media.ILivePlayer
import com.dralatro.live.education.media.ILivePlayerEventListener
import com.dralatro.live.education.media.ILivePlayerListener
import com.dralatro.live.education.module.replay.ReplayApis
import com.dralatro.live.education.presenter.PresenterLifecycle.Event
import com.dralatro.live.education.util.Helper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger

import timber.log.Timber

class LivePlayPresenter(context: Context, val mLessonId: String) : LiveBasePresenter<ILivePlayView, ILivePlayModel>(context),
        ILivePlayPresenter, AnkoLogger {

    /**
     * Holds the current RTMP-info request, so a new fetch can dispose the old one first and only
     * one is in flight.
     */
    private var fetchRTMPConsumer: Disposable? = null
    /**
     * Holds the pending delayed quality switch, so a second toggle within two seconds can cancel
     * the first.
     */
    private var toggleStreamQualityConsumer: Disposable? = null
    /**
     * Chooses the URL suffix in startLivePlaying; it changes only when a toggle's two-second delay
     * ends.
     */
    private var streamQuality: LiveStreamQuality = LiveStreamQuality.NORMAL
    /**
     * Starts false and becomes true once startLivePlaying has handed a URL to the player; nothing
     * here sets it back.
     */
    private var canToggle: Boolean = false
    /**
     * Set only through fetchStreamUrls; while false, the model-string check in
     * onConnectivityChanged and prepareRTMPStream stops playback on non-WIFI networks.
     */
    private var canUseMobileData: Boolean = false
    var mLivePlayer: ILivePlayer? = null
    /**
     * Index into mRetryIncrements for the next open failure; onError raises it up to the last
     * index and then leaves it there.
     */
    var mRetryIndex = 0
    // countdown lengths used between retries after an open failure
    val mRetryIncrements = arrayOf(5L, 7L, 10L, 14L, 19L, 25L)

    /**
     * Stops the player first so that a new prepare starts from a stopped state. When the network
     * is reachable it reloads course info after one second. When it is not, it shows the loader
     * and replays the cached RTMP info, which does nothing if the presenter is paused or no info
     * is cached.
     */
    internal fun retryPlayingLive() {
        Timber.d("retry playing live")
        mLivePlayer?.stopPlayingLive()
        if (Helper.isNetworkReachable(context)) {
            fetchRTMPStreamUrl(1000L)
        } else {
            Timber.d("network isn't reachable, load stream failure")
            presentStreamLoading(true)
            model?.let { startLivePlaying(it.getRTMPInfo()) }
        }
    }

    /**
     * Gives the player the view's surface when it asks for one; it returns null once the view is
     * detached.
     */
    private val mLivePlayerListener = object : ILivePlayerListener {
        override fun onSurfaceTextureAvailable(): SurfaceTexture? {
            return view?.getSurface()
        }
    }

    private val mLivePlayerEventListener = object : ILivePlayerEventListener {
        override fun onAudioRenderingStart(player: ILivePlayer) {
            presentStreamLoading(false)
        }

        // Shows the loader while buffering. If buffering ends while the presenter is paused, the
        // player is paused again so it does not keep playing in the background.
        override fun onBuffering(player: ILivePlayer, buffering: Boolean) {
            presentStreamLoading(buffering)
            Timber.i("onBuffering $buffering isPaused $isPaused")
            if (!buffering && isPaused)
                player.pausePlayingLive()
        }

        override fun onVideoRenderingStart(player: ILivePlayer) {
            presentStreamLoading(false)
        }

        override fun onComplete(player: ILivePlayer) {
            Log.e("LiveDebug", "LivePlayPresenter onComplete")
            view?.onReplayCompleted()
            Timber.i("LivePlayer: play completed")
        }

        override fun onVideoSizeChanged(player: ILivePlayer, width: Int, height: Int) {
            Timber.i("LivePlayer: video size changed to ($width, $height)")
            view?.onVideoSizeChanged(width, height)
        }

        override fun onPrepared(player: ILivePlayer, preparedTime: Int) {
            Log.e("LiveDebug", "LivePlayPresenter onPrepared")
            Timber.i("LivePlayer: has been prepared, consume $preparedTime ms")
        }

        // Only ERROR_CODE_OPEN_FAILED causes an action: a delayed retry with a growing wait. The
        // IO and unknown error branches are empty, and other codes are only logged.
        override fun onError(player: ILivePlayer, code: Int) {
            Timber.e("LivePlayer: error occur, code: $code")
            when (code) {
                ILivePlayer.ERROR_CODE_IO_ERROR -> {
                }
                ILivePlayer.ERROR_CODE_OPEN_FAILED -> {
                    // The delay is read before the index moves. Successive failures wait 5, 7, 10,
                    // 14, 19 and then 25, and every later failure also waits 25, because the index
                    // stops rising at 5.
                    val delay = mRetryIncrements[mRetryIndex]
                    if (mRetryIndex >= 0 && mRetryIndex < mRetryIncrements.size - 1)
                        mRetryIndex++
                    if (delay == 0L) {
                        retryPlayingLive()
                    } else {
                        presentStreamLoading(true)
                        // The loader stays visible during the countdown. The callback hides it and
                        // then calls retryPlayingLive.
                        startCountdown(delay) {
                            presentStreamLoading(false)
                            retryPlayingLive()
                        }
                    }
                }
                ILivePlayer.ERROR_UNKNOWN -> {
                }
                else -> {
                    Timber.e("LivePlayer: un-handle error $code")
                }
            }
        }
    }

    /**
     * Starts the first course-info load after a two-second delay and requests music-stream audio
     * focus. The player listeners are attached only if a player was supplied through
     * attachMediaPlayer before this call.
     */
    override fun attach(view: ILivePlayView?, model: ILivePlayModel?) {
        super.attach(view, model)
        fetchRTMPStreamUrl(2000)
        val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mgr.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN)
        mLivePlayer?.mListener = mLivePlayerListener
        mLivePlayer?.addOnLivePlayerListener(mLivePlayerEventListener)
    }

    /**
     * onPause releases the player, so resuming prepares the cached RTMP info again when the model
     * has any. With no cached info, nothing starts here.
     */
    override fun onResume() {
        Timber.d("onResume")
        super.onResume()

        model?.run {
            if (getRTMPInfo() != null)
                prepareRTMPStream(getRTMPInfo())
        }
    }

    /**
     * Releases the player on every pause. onResume relies on the cached RTMP info to start it
     * again.
     */
    override fun onPause() {
        Timber.d("onPause")
        super.onPause()
        mLivePlayer?.release()
    }

    /**
     * Removes the event listener and gives up the audio focus requested in attach, so the two
     * calls work as a pair.
     */
    override fun detach() {
        super.detach()
        Timber.d("detach")
        mLivePlayer?.removeOnLivePlayerListener(mLivePlayerEventListener)
        val mgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mgr.abandonAudioFocus(null)
    }

    /**
     * Does nothing before a model is attached. A disconnect stops the player and reports
     * NETWORK_DISCONNECTED. A WIFI connection retries only for an ExoMediaPlayer. A mobile
     * connection is first checked against the mobile-data permission.
     */
    override fun onConnectivityChanged(networkInfo: NetworkInfo) {
        super.onConnectivityChanged(networkInfo)
        Timber.d("onConnectivityChanged: isPaused $isPaused, networkInfo: $networkInfo")
        if (model == null)
            return
        if (networkInfo.state == NetworkInfo.State.DISCONNECTED) {
            // reset live player
            mLivePlayer?.stopPlayingLive()
            // network been disconnected, present error
            presentLoadStreamResult(LoadStreamResult.NETWORK_DISCONNECTED)
        } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.state == NetworkInfo.State.CONNECTED) {
            // try to playing stream again
            if (mLivePlayer is ExoMediaPlayer)
            // Runs only when the player is an ExoMediaPlayer; other ILivePlayer types are left as
            // they are after a WIFI reconnect.
            retryPlayingLive()
        } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE && networkInfo.state == NetworkInfo.State.CONNECTED) {
            // On mobile data, a device whose model contains "Dralatro" stops and asks the user
            // unless mobile data has already been allowed.
            if (!canUseMobileData && Build.MODEL.contains("Dralatro")) {
                // The player is stopped before USE_MOBILE_DATA is reported, so nothing keeps
                // streaming while the user is asked.
                mLivePlayer?.stopPlayingLive()
                presentLoadStreamResult(LoadStreamResult.USE_MOBILE_DATA)
            } else if (mLivePlayer is ExoMediaPlayer){
                // try to playing stream again
                retryPlayingLive()
            }
        }
    }

    /**
     * Called with the user's mobile-data choice. It stores the flag before reloading, so the next
     * prepareRTMPStream passes the model-string check if mobile data was allowed.
     */
    override fun fetchStreamUrls(canUseMobileData: Boolean) {
        this.canUseMobileData = canUseMobileData
        mLivePlayer?.stopPlayingLive()
        fetchRTMPStreamUrl(1000)
    }


    override fun attachMediaPlayer(player: ILivePlayer?) {
        mLivePlayer = player
    }

    override fun setTextureView(textureView: TextureView?) {
        mLivePlayer?.setTextureView(textureView)
    }

    override fun canToggleStreamQuality(): Boolean {
        return canToggle
    }

    /**
     * A pending toggle is disposed and its message hidden before a new one starts. The player is
     * stopped at once, and after two seconds on the main thread the new quality is stored and the
     * model's cached RTMP info is prepared again with it.
     */
    override fun toggleStreamQuality(quality: LiveStreamQuality) {
        Timber.d("toggle live stream quality: $quality")
        if (toggleStreamQualityConsumer != null && toggleStreamQualityConsumer?.isDisposed == false) {
            presentStreamQualityChanging(false)
            toggleStreamQualityConsumer?.dispose()
        }
        mLivePlayer?.stopPlayingLive()
        presentStreamQualityChanging(true)
        val changeStreamQuality = Observable.just(quality)
                .delay(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        toggleStreamQualityConsumer = changeStreamQuality.autoDispose(this, Event.DETACH).subscribe {
            presentStreamQualityChanging(false)
            // change stream quality
            streamQuality = quality

            prepareRTMPStream(model?.getRTMPInfo())
        }
    }

    /**
     * The delay is applied after subscribeOn, and a failed request is resubscribed up to
     * REQUEST_RETRY_COUNT times before onError runs. On success it reports SUCCESS, hides the
     * loader and passes the replay link together with long to prepareReplayLive.
     */
    private fun fetchReplayUrl( delay: Long = 0,long:Long) {
        val fetchReplayUrl = ReplayApis.server.getReplayInfo(mLessonId)
                .subscribeOn(Schedulers.io())
                .delay(delay, TimeUnit.MILLISECONDS)
                .retry(ILiveBasePresenter.REQUEST_RETRY_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this, Event.DETACH)

        fetchReplayUrl.subscribeBy(onNext = {
            Timber.d("fetch stream videoUrl: $it")
            presentLoadStreamResult(LoadStreamResult.SUCCESS)
            presentStreamLoading(false)
            Log.e("LiveDebug","prepareReplayLive link "+it.F_replay_link)
            mLivePlayer?.prepareReplayLive(it.F_replay_link,long)
        }, onError = {
            Timber.e("fetch stream videoUrl error: $it")
            it.printStackTrace()
            presentLivePreparing(false)
            if (it is ApiException && it.code == ERROR_CODE_RTMP_NOT_EXISTED) {
                // This error code has its own view callback instead of the generic FAILURE result.
                view?.onRTMPStreamNotExisted()
            } else {
                presentLoadStreamResult(LoadStreamResult.FAILURE)
            }
        })

    }

    /**
     * The fetchRTMPInfo() inside model?.run is the model's Observable-returning method, not this
     * one. When offline it reports FAILURE only if no RTMP info is cached, and it stays silent if
     * cached info exists.
     */
    private fun fetchRTMPInfo(delay: Long = 0) {
        Timber.i("attempt to fetch stream videoUrl")

        model?.run {
            if (Helper.isNetworkReachable(context)) {
                presentLivePreparing(true)
                // Cancels any earlier request so that a late response cannot prepare the stream
                // twice.
                fetchRTMPConsumer?.disposeIfNot()
                val fetchStreamsObserver = fetchRTMPInfo()
                        .subscribeOn(Schedulers.io())
                        .delay(delay, TimeUnit.MILLISECONDS)
                        .retry(ILiveBasePresenter.REQUEST_RETRY_COUNT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .autoDispose(this@LivePlayPresenter, Event.DETACH)

                // Each emitted RTMP info goes to prepareRTMPStream, which then applies the
                // network, mobile-data and is-playing checks.
                fetchRTMPConsumer = fetchStreamsObserver.subscribeBy(onNext = {
                    Timber.d("fetch stream videoUrl: $it")
                    prepareRTMPStream(it)
                }, onError = {
                    Timber.e("fetch stream videoUrl error: $it")
                    it.printStackTrace()
                    presentLivePreparing(false)
                    if (it is ApiException && it.code == ERROR_CODE_RTMP_NOT_EXISTED) {
                        view?.onRTMPStreamNotExisted()
                    } else {
                        presentLoadStreamResult(LoadStreamResult.FAILURE)
                    }
                })

            } else if (getRTMPInfo() == null) {
                // stream url is null and network isn't reachable, present an error
                presentLoadStreamResult(LoadStreamResult.FAILURE)
            }
        }
    }

    /**
     * Fetches pushLong for the current uid and lesson, then passes it on multiplied by 1000. For
     * example, a pushLong of 90 reaches fetchReplayUrl as 90000, together with the original delay.
     */
    private fun fetchPushLong(delay: Long = 0) {

        LiveApis.server.getLivePushLong(Personal.uid.toInt(),mLessonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).autoDispose(this,Event.DETACH)
                .subscribeBy(onNext = {
                    Log.e("LiveDebug","fetchReplayUrl long "+it.pushLong)
                    fetchReplayUrl(delay,it.pushLong*1000L)
                },onError = {
                    it.printStackTrace()
                    presentLoadStreamResult(LoadStreamResult.FAILURE)
                })


    }

    /**
     * Decides between the replay and live paths from the course's F_live_model. The delay is not
     * applied to this request; it is only passed on to the chosen follow-up fetch. A failure here
     * reports FAILURE.
     */
    private fun fetchRTMPStreamUrl(delay: Long = 0) {
        LiveApis.server.getLiveCourseInfos(mLessonId,Personal.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).autoDispose(this,Event.DETACH)
                .subscribeBy(onNext = {
                    Log.e("LiveDebug","fetchRTMPStreamUrl model "+it.F_data!!.F_course.F_live_model)
                    if(it.F_data!!.F_course.F_live_model ==3){
                        // An F_live_model of 3 sends the lesson down the replay path; every other
                        // value uses RTMP info.
                        fetchPushLong(delay)
                    }else{
                        fetchRTMPInfo(delay)
                    }

                },onError = {
                    it.printStackTrace()
                    presentLoadStreamResult(LoadStreamResult.FAILURE)
                })

    }

    /**
     * Does nothing while paused, or when the player or the stream info is null. This is why
     * retryPlayingLive and onResume can call it without their own checks.
     */
    private fun startLivePlaying(streamInfo: LiveRTMPBean?) {
        Timber.d("startLivePlaying: isPaused $isPaused")
        if (isPaused)
            return
        if (mLivePlayer != null && streamInfo != null) {

            // HIGH plays the base URL unchanged, while NORMAL and LOW append a suffix. For
            // example, a base U becomes U@720p at NORMAL and U@480p at LOW.
            val liveUri = when (streamQuality) {
                LiveStreamQuality.HIGH -> streamInfo.RtmpLiveUrls
                LiveStreamQuality.NORMAL -> streamInfo.RtmpLiveUrls + "@720p"
                LiveStreamQuality.LOW -> streamInfo.RtmpLiveUrls + "@480p"
            }
            // The view prepares its surface before the URL is handed over, because the player asks
            // mLivePlayerListener for that surface.
            view?.prepareSurface()
            mLivePlayer?.preparePlayingLive(liveUri)
            canToggle = true
        }
    }

    /**
     * Does nothing when the network is unreachable. Otherwise, after the mobile-data check, it
     * reports SUCCESS and starts playback only if a player exists and is not already playing, so
     * repeated calls do not restart a running stream.
     */
    private fun prepareRTMPStream(streamInfo: LiveRTMPBean?) {
        Timber.d("prepare playing stream $streamInfo with quality $streamQuality")
        if (Helper.isNetworkReachable(context)) {
            // When the network is not WIFI on a device whose model contains "Dralatro", playback
            // stops here until the user allows mobile data through fetchStreamUrls.
            if (Helper.getNetworkType(context) != "WIFI" && !canUseMobileData &&Build.MODEL.contains
                        ("Dralatro")) {
                presentLoadStreamResult(LoadStreamResult.USE_MOBILE_DATA)
                return
            }
            if (mLivePlayer != null && mLivePlayer != null && !mLivePlayer!!.isPlaying()) {
                presentLoadStreamResult(LoadStreamResult.SUCCESS)
                presentStreamLoading(true)
                startLivePlaying(streamInfo)
            }
        }
    }

    /**
     * The present methods post through mHandler, so they can be called from any callback thread.
     * The view is read again inside the post, so an update queued before detach is skipped.
     */
    internal fun presentStreamLoading(loading: Boolean) {
        Timber.i("loading stream: $loading")
        mHandler.post {
            if (loading) {
                view?.onLoadingStream(true, context.getString(R.string.live_loading))
            } else {
                view?.onLoadingStream(false)
            }
        }
    }

    /**
     * Uses the preparing text instead of the loading text, to mark the RTMP-info request stage.
     */
    private fun presentLivePreparing(preparing: Boolean) {
        Timber.i("loading live: $preparing")
        mHandler.post {
            if (preparing) {
                view?.onLoadingStream(true, context.getString(R.string.live_preparing))
            } else {
                view?.onLoadingStream(false)
            }
        }
    }

    /**
     * Uses the quality-changing text while a toggle waits out its two-second delay.
     */
    private fun presentStreamQualityChanging(changing: Boolean) {
        Timber.i("change stream quality: $changing")
        mHandler.post {
            if (changing) {
                view?.onLoadingStream(true, context.getString(R.string.stream_quality_changing))
            } else {
                view?.onLoadingStream(false)
            }
        }
    }

    /**
     * Reports the outcome of a load to the view, such as SUCCESS, FAILURE, NETWORK_DISCONNECTED or
     * USE_MOBILE_DATA, through the same posted path.
     */
    private fun presentLoadStreamResult(result: LoadStreamResult) {
        mHandler.post {
            view?.onLoadStreamResult(result)
        }
    }

}
