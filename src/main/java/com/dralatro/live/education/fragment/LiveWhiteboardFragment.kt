/*
 * Hosts a whiteboard screen that shows title and content text, a QR code image, a music toggle
 * button, a loading overlay, a PK result view and an assessment view. Title, content and alignment
 * are kept in observable properties that push changes to the views while attached, and
 * onViewCreated copies the stored values into newly inflated views, so callers may set them before
 * or after the view exists. Clicks on the music button flip isTurnOnMusic and report the new state
 * to mListener. Methods that use requireView must run only while the view exists. The PK result
 * view is released in onDestroyView.
 */
package com.dralatro.live.education.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.module.room.assess.AssessView
import com.dralatro.live.education.module.room.pk.ui.layout.PKResultView
import com.dralatro.live.education.widget.LiveLoadingView
import com.squareup.picasso.Picasso

import kotlin.properties.Delegates

import timber.log.Timber

class LiveWhiteboardFragment : BaseFragment(), PKResultView.PKResultListener, AssessView.AssessListener {

    /**
     * The new value is always stored, but it reaches the TextView only when the fragment is added
     * and has a view; otherwise onViewCreated applies it later.
     */
    var title by Delegates.observable("") { _, _, newValue ->
        if (isAdded) {
            view?.findViewById<TextView>(R.id.tv_whiteboard_title)?.text = newValue
        }
    }
    var content by Delegates.observable("") { _, _, newValue ->
        if (isAdded) {
            view?.findViewById<TextView>(R.id.tv_whiteboard_content)?.text = newValue
        }
    }
    /**
     * True gives Gravity.CENTER and false gives Gravity.START, applied to both the title and the
     * content TextViews.
     */
    private var alignCenter by Delegates.observable(true) { _, _, newValue ->
        if (isAdded) {
            view?.findViewById<TextView>(R.id.tv_whiteboard_title)?.gravity =
                if (newValue) Gravity.CENTER else Gravity.START
            view?.findViewById<TextView>(R.id.tv_whiteboard_content)?.gravity =
                if (newValue) Gravity.CENTER else Gravity.START
        }
    }

    /**
     * Chooses the music icon, on or off, and holds the value that is sent with
     * ACTION_TOGGLE_MUSIC.
     */
    private var isTurnOnMusic = true
    /**
     * Every assignment, even of the same value, shows or hides the music button while a view
     * exists.
     */
    private var isShow = true
        set(value) {
            field = value
            presentMusicButton(value)
        }
    private var liveModel = 0
    private var qrcode = ""

    companion object {
        /**
         * Both keys are prefixed with the fully qualified class name, so the action ends in
         * ".action.TOGGLE_MUSIC_STATE".
         */
        val ACTION_TOGGLE_MUSIC = LiveWhiteboardFragment::class.java.name + ".action.TOGGLE_MUSIC_STATE"
        val EXTRA_TOGGLE_MUSIC_STATE = LiveWhiteboardFragment::class.java.name + ".extra.EXTRA_TOGGLE_MUSIC_STATE"

        fun newInstance(): LiveWhiteboardFragment {
            val fragment = LiveWhiteboardFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }


    fun setLiveModel(liveModel: Int) {
        this.liveModel = liveModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live_whiteboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copies the values that were stored while no view existed, because the observable setters
        // skip the views until then.
        requireView().findViewById<TextView>(R.id.tv_whiteboard_title).text = title
        requireView().findViewById<TextView>(R.id.tv_whiteboard_title).gravity =
            if (alignCenter) Gravity.CENTER else Gravity.START
        requireView().findViewById<TextView>(R.id.tv_whiteboard_content).text = content
        requireView().findViewById<TextView>(R.id.tv_whiteboard_content).gravity =
            if (alignCenter) Gravity.CENTER else Gravity.START
    }

    /**
     * Has three outcomes: loading shows the overlay with the preparing text; a finished load that
     * succeeded hides it with stopLoading(false); a failed load keeps it visible and passes the
     * retry label, the network error text and retryEvent to stopLoading.
     */
    fun toggleLoadingState(loading: Boolean, success: Boolean = false, retryEvent: (() -> Unit)? = null) {
        val loadingView = requireView().findViewById<LiveLoadingView>(R.id.loadingView)
        Timber.d("loadingView: $loadingView")
        loadingView?.apply {
            if (loading) {
                visibility = View.VISIBLE
                startLoading(getString(R.string.live_preparing))
            } else {
                if (success) {
                    visibility = View.INVISIBLE
                    stopLoading(false)
                } else {
                    visibility = View.VISIBLE
                    stopLoading(
                        true, getString(R.string.retry),
                        getString(R.string.net_error), retryEvent
                    )
                }
            }
        }
    }

    /**
     * Sets the texts and the alignment first, then updates the music button.
     */
    fun presentNormalContent(title: String, content: String, alignCenter: Boolean) {
        Timber.d("title: $title content: $content alignCenter: $alignCenter")
        this.title = title
        this.content = content
        this.alignCenter = alignCenter
        // This goes through the isShow setter and may hide the button, but the next call always
        // leaves it visible with the icon of the current music state.
        onTogglePlayMusic(isShow)
        presentMusicButton(true)
    }

    fun presentSubjectQrCode(subject: Int, grade: Int, qrcode: String) {
        Timber.d("qrcode: $qrcode")
        this.qrcode = qrcode
        // An empty qrcode leaves the current image unchanged, because setRrcode loads only
        // non-empty strings.
        setRrcode(qrcode)
    }

    private fun setRrcode(qrcode: String) {
        val picasso = Picasso.with(context)
        if (!TextUtils.isEmpty(qrcode)) {
            requireView().findViewById<ImageView>(R.id.iv_qr_code)?.also {
                picasso.load(qrcode).into(it)
            }
        }
    }

    /**
     * The field is updated even when the view has no onlive_music image, so the state and the icon
     * can differ.
     */
    private fun setTurnOnMusic(value: Boolean) {
        if (value) {
            requireView().findViewById<ImageView>(R.id.onlive_music)
                ?.setImageResource(R.drawable.ic_onlive_music_on)
        } else {
            requireView().findViewById<ImageView>(R.id.onlive_music)
                ?.setImageResource(R.drawable.ic_onlive_music_off)
        }
        isTurnOnMusic = value
    }

    fun presentMusicButton(present: Boolean) {
        val musicIv = view?.findViewById<ImageView>(R.id.onlive_music)
        musicIv?.apply {
            if (present) {
                visibility = View.VISIBLE
                setImageResource(if (isTurnOnMusic) R.drawable.ic_onlive_music_on else R.drawable.ic_onlive_music_off)
                // The state is flipped before the Bundle is built, so the listener gets the new
                // value, e.g. true becomes false and false is sent.
                setOnClickListener {
                    setTurnOnMusic(!isTurnOnMusic)
                    mListener?.onFragmentInteraction(TAG, ACTION_TOGGLE_MUSIC,
                        Bundle().apply { putBoolean(EXTRA_TOGGLE_MUSIC_STATE, isTurnOnMusic) })
                }
            } else {
                // INVISIBLE keeps the button's layout space, and removing the listener stops the
                // hidden button from toggling music.
                visibility = View.INVISIBLE
                setOnClickListener(null)
            }
        }
    }

    fun onTogglePlayMusic(isShow: Boolean) {
        this.isShow = isShow
    }

    fun presentPKResult(lessonId: String) {
        // The listener is set before the request so that callbacks from requestPKResult reach this
        // fragment.
        requireView().findViewById<PKResultView>(R.id.view_pk_result).run {
            listener = this@LiveWhiteboardFragment
            requestPKResult(lessonId)
        }
    }

    fun presentAssess(
        lessonId: String,
        liveId: String,
        subjectId: Int,
        liveLong: Int,
        liveWatchLong: Long,
        show: Boolean = true
    ) {
        // Inflating the stub adds the layout that holds view_assess; initData runs on that view
        // before its listener is set.
        requireView().findViewById<ViewStub>(R.id.stub_assess).inflate()?.also {
            requireView().findViewById<AssessView>(R.id.view_assess).initData(lessonId, liveId, subjectId, liveLong, liveWatchLong, show)
            requireView().findViewById<AssessView>(R.id.view_assess).listener = this
        }
    }

    override fun onClickJumpAssess() {
        requireView().findViewById<AssessView>(R.id.view_assess)?.show()
    }

    /**
     * Switches from the assessment to the PK result by hiding one view and showing the other.
     */
    override fun onClickViewPK() {
        requireView().findViewById<AssessView>(R.id.view_assess)?.visibility = View.GONE
        requireView().findViewById<PKResultView>(R.id.view_pk_result)?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // The view hierarchy is still present until onDestroyView returns
        view?.findViewById<PKResultView>(R.id.view_pk_result)?.release()
        // release() is called before super so that the PK result view is still in the hierarchy
        // when it is released.
        super.onDestroyView()
    }
}
