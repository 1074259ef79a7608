/*
 * Plays a live RTMP stream in a view and shows its progress through a LiveLoadingView.
 * fetchRTMPStreamUrl asks LiveApis for the lesson's stream URL on an IO thread, then calls play on
 * the main thread, and play resets and prepares the single AliPlayer. Player callbacks for
 * loading, state changes and errors update the same loading view. Retry actions call
 * fetchRTMPStreamUrl or play again, using the lesson id and URL kept in fields. After release,
 * mAliPlayer is null, so every later player call does nothing.
 */
package com.dralatro.live.education.module.room.player.aliyun

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.UrlSource
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.feature.LoadStreamResult
import com.dralatro.live.education.util.Helper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class AliPlayerView(context: Context?, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    val TAG = AliPlayerView::class.java.simpleName

    /**
     * This is null after release, and every use goes through ?., so calls made after release are
     * silently skipped.
     */
    private var mAliPlayer: AliPlayer? = null

    /**
     * This is the default argument of fetchRTMPStreamUrl, so the failure retry asks for the same
     * lesson again.
     */
    private var mLessonId = ""

    /**
     * This is the default argument of play, so the error retry in onError replays the last URL
     * instead of fetching a new one.
     */
    private var mVideoUrl = ""

    /**
     * The old request is disposed before a new fetch starts and on release, so at most one request
     * can deliver results.
     */
    private var mRtmpDisposable: Disposable? = null

    /**
     * The layout is inflated first, because both init methods look up child views by id.
     */
    init {
        inflate(context, R.layout.layout_ali_video, this)
        initSurfaceView()
        initAliPlayer()
    }

    /**
     * 播放
     */
    fun play(url: String = mVideoUrl) {
        // The URL is stored before use so that a later play() with no argument repeats it.
        mVideoUrl = url
        val urlSource = UrlSource()
        urlSource.uri = mVideoUrl

        // The config is read, adjusted and set back before reset and prepare, so the new source is
        // prepared with it.
        val config = mAliPlayer?.config
        config?.mMaxDelayTime = 2000
        mAliPlayer?.config = config
        with(mAliPlayer) {
            this?.setAutoPlay(true)
            // reset clears the previous source before the new one is set, so replaying or
            // switching URLs starts from a clean state.
            this?.reset()
            this?.setDataSource(urlSource)
            this?.prepare()
        }
    }

    fun fetchRTMPStreamUrl(courseId: String = mLessonId) {
        mLessonId = courseId
        mRtmpDisposable?.dispose()
        // Work runs on Schedulers.io and results come back on the main thread, because both
        // callbacks change views; the loading view shows its loading text as soon as the request
        // subscribes.
        mRtmpDisposable = LiveApis.server.getRtmp(
            ucid = Personal.uid.toInt(),
            courseId = mLessonId
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.LOADING, context.getString(R.string.live_info_loading)) }
            .concatData()
            .subscribe({
                // After this, the player's own loading and state listeners drive the loading view.
                play(it.RtmpLiveUrls)

                findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.SUCCESS)
            }, {
                // The retry action calls fetchRTMPStreamUrl with no argument, so it fetches
                // mLessonId again.
                findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.FAILURE, context.getString(R.string.live_info_error), {
                    fetchRTMPStreamUrl()
                })

                it.printStackTrace()
            })
    }

    /**
     * 切换清晰度
     */
    fun updateVideoQuality(index: Int) {
        // The result arrives later in OnTrackChangedListener, which starts playback on success and
        // stops it on failure.
        mAliPlayer?.selectTrack(index)
    }

    private fun initSurfaceView() {
        val surfaceView = findViewById<SurfaceView>(R.id.surface_view)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(p0: SurfaceHolder?) {
                Log.e(TAG, "surfaceCreated")
                // The player is attached to the new holder and redraws, so the current frame shows
                // on the new surface.
                mAliPlayer?.setDisplay(p0)
                mAliPlayer?.redraw()
            }

            override fun surfaceChanged(p0: SurfaceHolder?, p1: Int, p2: Int, p3: Int) {
                Log.e(TAG, "surfaceChanged")
                mAliPlayer?.redraw()
            }

            override fun surfaceDestroyed(p0: SurfaceHolder?) {
                Log.e(TAG, "surfaceDestroyed")
                // When the surface goes away, the player's display is cleared.
                mAliPlayer?.setDisplay(null)
            }
        })
    }

    private fun initAliPlayer() {
        // The player receives the application context, not the view's context.
        mAliPlayer = AliPlayerFactory.createAliPlayer(context.applicationContext)
        mAliPlayer?.enableLog(false)

        mAliPlayer?.setOnCompletionListener(object : IPlayer.OnCompletionListener {
            override fun onCompletion() {
                Log.e(TAG, "setOnCompletionListener")
            }
        })
        mAliPlayer?.setOnErrorListener(object : IPlayer.OnErrorListener {
            override fun onError(p0: ErrorInfo) {
                Log.e(TAG, "setOnErrorListener ${p0.msg}   ${p0.code}")
                // msg stays empty unless the code is ERROR_GENERAL_EIO and the network is
                // reachable. For example, EIO while offline shows the failure state with an empty
                // message.
                var msg = ""
                if (p0.code == ErrorCode.ERROR_GENERAL_EIO) {
                    if (Helper.isNetworkReachable(context)) {
                        msg = context.getString(R.string.live_stream_error)
                    }
                }

                // Retrying replays the stored mVideoUrl and does not fetch a new URL.
                findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.FAILURE, msg) {
                    play()
                }
            }
        })
        mAliPlayer?.setOnPreparedListener(object : IPlayer.OnPreparedListener {
            override fun onPrepared() {
                Log.e(TAG, "setOnPreparedListener")

            }

        })
        mAliPlayer?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                Log.e(TAG, "onLoadingBegin")

                // onLoadingBegin and onLoadingEnd switch the loading view between the live_loading
                // message and success.
                findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.LOADING, context.getString(R.string.live_loading))
            }

            override fun onLoadingProgress(p0: Int, p1: Float) {
            }

            override fun onLoadingEnd() {
                Log.e(TAG, "onLoadingEnd")

                findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.SUCCESS)
            }
        })

        mAliPlayer?.setOnSeekCompleteListener(object : IPlayer.OnSeekCompleteListener {
            override fun onSeekComplete() {
                Log.e(TAG, "setOnSeekCompleteListener")
            }
        })

        mAliPlayer?.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener {
            override fun onChangedSuccess(p0: TrackInfo?) {
                Log.e(TAG, "onChangedSuccess")
                // A successful track switch from updateVideoQuality restarts playback, and a
                // failed one stops it.
                mAliPlayer?.start()
            }

            override fun onChangedFail(p0: TrackInfo?, p1: ErrorInfo?) {
                Log.e(TAG, "onChangedFail")
                mAliPlayer?.stop()
            }
        })

        mAliPlayer?.setOnStateChangedListener(object : IPlayer.OnStateChangedListener {
            override fun onStateChanged(p0: Int) {
                Log.e(TAG, "setOnStateChangedListener $p0")

                // Codes 1 and 2 show loading with different strings, and code 3 shows success; any
                // other code leaves the loading view as it is.
                when(p0) {
                    1 -> {
                        findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.LOADING, context.getString(R.string.live_preparing))
                    }
                    2 -> {
                        findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.LOADING, context.getString(R.string.live_loading))
                    }
                    3 -> {
                        findViewById<LiveLoadingView>(R.id.view_loading).onLoadStatus(LoadStreamResult.SUCCESS)
                    }
                    else -> {

                    }
                }
            }
        })

        // The holder is bound here as soon as the player exists; surfaceCreated binds it again
        // whenever the surface is recreated.
        val surfaceView = findViewById<SurfaceView>(R.id.surface_view)
        mAliPlayer?.setDisplay(surfaceView.holder)
    }

    fun release() {
        // Disposing first means no pending response can reach play, and nulling the field turns
        // later calls into no-ops.
        mRtmpDisposable?.dispose()
        mRtmpDisposable = null
        mAliPlayer?.run {
            release()
        }
        mAliPlayer = null
    }

}
