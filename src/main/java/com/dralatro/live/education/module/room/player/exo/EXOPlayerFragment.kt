/*
 * Shows a course's video stream on a texture view and turns the presenter's callbacks about
 * loading, results, failures and video size into UI. onAttach requires the host context to supply
 * the media player and builds a model and presenter from the course id argument. prepareInternal
 * then gives the presenter the player, the texture view, this view and the model, but only while
 * the presenter reports it is not attached. It runs from onViewCreated, onResume and connectivity
 * changes. Retry and mobile-data buttons call fetchStreamUrls again, and onDestroy detaches the
 * presenter and clears its player and texture view.
 */
package com.dralatro.live.education.module.room.player.exo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.NetworkInfo
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.feature.ILivePlayModel
import com.dralatro.live.education.feature.ILivePlayPresenter
import com.dralatro.live.education.feature.ILivePlayView
import com.dralatro.live.education.feature.LiveStreamQuality
import com.dralatro.live.education.feature.LoadStreamResult
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.fragment.LiveChatFragment
import com.dralatro.live.education.media.ILivePlayer
import com.dralatro.live.education.model.LivePlayModel
import com.dralatro.live.education.module.room.player.LivePlayer
import com.dralatro.live.education.presenter.LivePlayPresenter
import com.dralatro.live.education.widget.LiveAlertDialog

import kotlinx.android.synthetic.main.fragment_live_play.*

import org.jetbrains.anko.AnkoLogger

import timber.log.Timber

class EXOPlayerFragment : BaseFragment(),
    ILivePlayView, AnkoLogger, SurfaceHolder.Callback,
    LivePlayer
{

    // The host context must implement this or onAttach throws. getMediaPlayer is called each time
    // prepareInternal finds the presenter not attached.
    interface OnLivePlayFragmentInteractionListener {

        fun getMediaPlayer(): ILivePlayer

    }

    // Set in onAttach, so prepareInternal works only after the fragment has been attached.
    private lateinit var mOnLivePlayFragmentInteractionListener: OnLivePlayFragmentInteractionListener

    private var mLivePlayPresenter: ILivePlayPresenter? = null

    private var mLivePlayModel: ILivePlayModel? = null

    private var mAlertDialog: LiveAlertDialog? = null
    private var mNetworkDialog: LiveAlertDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnLivePlayFragmentInteractionListener) {
            mOnLivePlayFragmentInteractionListener = context
        } else {
            throw RuntimeException(
                "${context!!} must implement OnLivePlayFragmentInteractionListener"
            )
        }

        // A fragment without the course id argument throws here; newInstance is what stores it.
        val courseId = arguments?.getString(ARG_COURSE_ID) ?: throw RuntimeException(
            "attempt to attach LiveChatFragment with liveInfo is null!")

        mLivePlayModel = LivePlayModel(this.context!!, courseId)

        mLivePlayPresenter = LivePlayPresenter(this.context!!, courseId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareInternal()
    }

    override fun onResume() {
        // Attaches before the presenter's onResume runs; if the presenter is already attached, the
        // isAttached check makes this call do nothing.
        prepareInternal()
        super.onResume()
        mLivePlayPresenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mLivePlayPresenter?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dialogs are dismissed with the view so none outlives the window it was shown in.
        mAlertDialog?.dismiss()
        mNetworkDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches first, then clears the player and texture view, so the presenter keeps no
        // reference into this fragment.
        mLivePlayPresenter?.apply {
            detach()
            attachMediaPlayer(null)
            setTextureView(null)
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        Timber.d("onVideoSizeChanged: width $width, height $height")
        // The view may already be gone, so each access goes through a safe call.
        val layoutParams = sv_live_video?.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            sv_live_video?.apply {
                // The ratio is width over height against 1; for example, 1280 by 720 gives
                // "1.7777778 : 1".
                layoutParams.dimensionRatio = "${width.toFloat() / height} : 1"
                this.layoutParams = layoutParams
            }
        }
    }

    override fun onReplayCompleted() {
        Log.e("debuglog", "EXOPlayerFragment onReplayCompleted")
        mListener?.onFragmentInteraction(EXOPlayerFragment::class.java.simpleName,
            REPLAY_COMPLETED, null)
    }

    override fun onLoadingStream(loading: Boolean, hint: String) {
        if (loading) {
            llv_loading.startLoading(hint)
        } else {
            llv_loading.stopLoading(false)
        }
    }

    override fun onLoadStreamResult(result: LoadStreamResult) {
        Timber.d("onLoadStreamResult: $result")
        // Every listed result sets the black cover. SUCCESS hides it, and the three error cases
        // show it with an action button; any other result changes nothing.
        when (result) {
            LoadStreamResult.SUCCESS -> {
                v_black_screen.visibility = View.GONE
                llv_loading.stopLoaddingWithSuccess()
            }
            LoadStreamResult.FAILURE -> {
                v_black_screen.visibility = View.VISIBLE
                llv_loading.stopLoading(
                    true, getString(R.string.retry),
                    getString(R.string.network_connect_failure)
                ) {
                    // Retry fetches again, passing false.
                    mLivePlayPresenter?.fetchStreamUrls(false)
                }
            }
            LoadStreamResult.USE_MOBILE_DATA -> {
                v_black_screen.visibility = View.VISIBLE
                llv_loading.stopLoading(
                    true, getString(R.string.watch_live_using_mobile_data),
                    getString(R.string.using_mobile_data_hint)
                ) {
                    // This button is the only place that passes true, after the mobile-data hint
                    // has been shown.
                    mLivePlayPresenter?.fetchStreamUrls(true)
                }
            }
            LoadStreamResult.NETWORK_DISCONNECTED -> {
                v_black_screen.visibility = View.VISIBLE
                llv_loading.stopLoading(
                    true, getString(R.string.go_to_wifi_settings),
                    getString(R.string.network_connect_failure)
                ) {
                    // Devices without a Wi-Fi settings screen only log the failure, and the button
                    // stays as it is.
                    try {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    } catch (e: ActivityNotFoundException) {
                        Timber.e("no activity can handle android.settings.WIFI_SETTINGS!!")
                    }
                }
            }
            else -> {
            }
        }

    }

    override fun onRTMPStreamNotExisted() {
        // The dialog needs a context and is skipped while an earlier one is still showing, so
        // repeated callbacks do not stack dialogs.
        if (context != null && mAlertDialog?.isShowing != true) {
            val builder = LiveAlertDialog.Builder(context!!)
            builder.message = getString(R.string.live_has_not_been_openned)
            builder.neutralText = getString(R.string.known)
            // Pressing the button reports ACTION_HOME_UP to mListener, tagged with this class's
            // simple name.
            builder.onNeutral = {
                mListener?.onFragmentInteraction(EXOPlayerFragment::class.java.simpleName,
                    ACTION_HOME_UP, null)
            }
            builder.hideSystemUI = true
            mAlertDialog = builder.show()
        }
    }

    override fun onStreamOpenFailure() {
        llv_loading.stopLoading(true, getString(R.string.retry),
            getString(R.string.open_stream_failure)
        ) {
            mLivePlayPresenter?.fetchStreamUrls(false)
        }
    }

    override fun getSurface(): SurfaceTexture? {
        // Hands out the texture only once it is available; until then callers get null.
        return if (sv_live_video?.isAvailable == true) sv_live_video?.surfaceTexture else null
    }

    override fun onConnectivityChanged(info: NetworkInfo) {
        super.onConnectivityChanged(info)
        prepareInternal()
    }

    // Does nothing when there is no presenter. The player and the texture view are set before
    // attach(this, model) is called.
    private fun prepareInternal() {
        mLivePlayPresenter?.let {
            Timber.d("isAttached ${it.isAttached()}")
            if (!it.isAttached()) {

                it.attachMediaPlayer(mOnLivePlayFragmentInteractionListener.getMediaPlayer())
                it.setTextureView(sv_live_video)
                it.attach(this, mLivePlayModel)
            }
        }
    }

    // Only this flag changes; the presenter is not told.
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        mIsSurfaceCreated = false
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        mIsSurfaceCreated = true
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int,
                                height: Int) {
        // nothing to do
    }

    override fun prepareSurface() {
    }

    // Index 0 maps to LOW and 1 to NORMAL; every other value, such as 2, 5 or -1, maps to HIGH.
    override fun selectPlayerQuality(index: Int) {
        when (index) {
            0 -> toggleLiveStreamQuality(LiveStreamQuality.LOW)
            1 -> toggleLiveStreamQuality(LiveStreamQuality.NORMAL)
            else -> toggleLiveStreamQuality(LiveStreamQuality.HIGH)
        }
    }

    private fun toggleLiveStreamQuality(newQuality: LiveStreamQuality) {
        Timber.d("toggleLiveStreamQuality: isPaused ${isPaused}, canToggle ${mLivePlayPresenter?.canToggleStreamQuality()}}")
        // A missing presenter counts as not allowed, so the request is dropped without notice.
        if (mLivePlayPresenter?.canToggleStreamQuality() == true) {
            mLivePlayPresenter?.toggleStreamQuality(newQuality)
        }
    }

    // Written only by the SurfaceHolder callbacks above.
    private var mIsSurfaceCreated = false

    companion object {

        /**
         * Action string sent through mListener when the user dismisses the "not opened" dialog; it
         * is built from LiveChatFragment's class name.
         */
        val ACTION_HOME_UP = "${LiveChatFragment::class.java.name}.action.HOME_UP"

        /**
         * Sent through mListener from onReplayCompleted.
         */
        val REPLAY_COMPLETED = "${LiveChatFragment::class.java.name}.action.REPLAY_COMPLETED"

        /**
         * The setter is private, so only code inside the companion can change it.
         */
        var TOP_BAR_TOGGLE_DELAY = 4000L
            private set

        init {
            TOP_BAR_TOGGLE_DELAY = 4000L
        }

        /**
         * Stores the course id under ARG_COURSE_ID, which onAttach reads back.
         */
        fun newInstance(courseId: String): EXOPlayerFragment {
            return EXOPlayerFragment().apply {
                val bundle = Bundle()
                bundle.putString(ARG_COURSE_ID, courseId)
                arguments = bundle
            }
        }

        val ARG_COURSE_ID = LiveChatFragment::class.java.name + ".args.COURSE_ID"
    }
}
