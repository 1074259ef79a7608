/*
 * Shows the rating panel after a live lesson and sends the learner's review. initData stores the
 * lesson and room values and usually calls show. show opens the skip panel and loads any saved
 * review through AssessApi. Once that load succeeds, the view switches to the rating panel and
 * restores the radio choice, the star rows and the comment. The isLoaded flag stops a second load.
 * The ProgressBar's visibility blocks a second submit while one is in flight. isClickFinish hides
 * the skip reward dialog once the user has left. A successful submit locks every input through
 * checkSubmitState and swaps the submit button for the finish button.
 */
package com.dralatro.live.education.module.room.assess

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.format2TimeString2
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.room.assess.api.AssessApi
import com.dralatro.live.education.module.room.assess.data.AssessAspectName
import com.dralatro.live.education.module.room.assess.data.AssessAspectRatings
import com.dralatro.live.education.module.room.assess.data.AssessAspectTag
import com.dralatro.live.education.module.room.assess.data.AssessBean
import com.dralatro.live.education.module.room.assess.data.AssessReview
import com.dralatro.live.education.presenter.LivePresenter
import com.dralatro.live.education.util.AddScoreEvent
import com.dralatro.live.education.util.LengthFilter
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.secToTime
import com.dralatro.live.education.widget.LoadingView
import com.dralatro.live.education.widget.ScoreTipView
import com.dralatro.live.education.widget.StarsView
import com.dralatro.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Acts as its own listener three ways: LoadingView calls loadRetry, ScoreTipView calls
 * onClickAssessTag when a tag is tapped, and each StarsView calls onStartChanged when its count
 * changes.
 */
class AssessView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
        LoadingView.LoadingListener, ScoreTipView.AssessTagListener, StarsView.OnStartChangedListener {

    private var mLessonId = ""                  // 课程内容ID
    private var mLiveId = ""                    // 直播间ID
    private var mSubjectId = 0                  // 科目
    private var mLiveLong = 0                   // 直播时长
    private var mLiveWatchLong = 0L             // 观看时长

    /**
     * Set only after a successful load, so later calls to show or loadRetry send no second
     * request; a failed load leaves it false so a retry can try again.
     */
    private var isLoaded = false                // 评价表是否已经加载

    /**
     * Read by the skip request's callback, so a reward dialog is not shown over an Activity that
     * the user has already asked to finish.
     */
    private var isClickFinish = false           // 是否点击提前结束课程

    private val gson = Gson()

    var listener: AssessListener? = null

    /**
     * All child lookups happen here because the children exist only after inflation; listeners set
     * here stay for the life of the view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<LoadingView>(R.id.view_assess_loading).init(this, true)
        findViewById<Button>(R.id.btn_live_finish).setOnClickListener {
            (context as? Activity)?.finish()
        }
        // The flag must be set before finish so that a skip response arriving later sees it and
        // shows no dialog.
        findViewById<Button>(R.id.btn_jump_live_finish).setOnClickListener {
            isClickFinish = true
            (context as? Activity)?.finish()
        }
        findViewById<Button>(R.id.btn_submit_assess).setOnClickListener {
            submitLiveAssess()
        }
        findViewById<TextView>(R.id.tv_jump_pk).setOnClickListener {
            listener?.onClickViewPK()
        }
        // A change of choice can only enable submit, never disable it, and only once all three
        // star rows have at least one star; onStartChanged covers the reverse case.
        findViewById<RadioGroup>(R.id.rg_assess).setOnCheckedChangeListener { _, _ ->
            if (findViewById<StarsView>(R.id.view_star_knowledge).lightupStarsNum != 0 &&
                    findViewById<StarsView>(R.id.view_star_fun).lightupStarsNum != 0 &&
                    findViewById<StarsView>(R.id.view_star_interaction).lightupStarsNum != 0) {
                findViewById<Button>(R.id.btn_submit_assess).isEnabled = true
            }
        }
        // Skipping hides the rating panel and asks the server for the skip reward; the panel is
        // not reloaded.
        findViewById<TextView>(R.id.tv_jump).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.view_assess_content).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.view_jump_content).visibility = View.VISIBLE
            requestJumpAssess()
        }
        // The comment box goes through LengthFilter with a limit of 88; because filters also apply
        // to setText, tag appends are limited too.
        findViewById<EditText>(R.id.et_assess).filters =
                arrayOf(LengthFilter(context, 88))
        findViewById<StarsView>(R.id.view_star_knowledge).listener = this
        findViewById<StarsView>(R.id.view_star_fun).listener = this
        findViewById<StarsView>(R.id.view_star_interaction).listener = this

        findViewById<TextView>(R.id.tv_jump_pk).text = "<< 查看PK结果"
        findViewById<TextView>(R.id.tv_jump).text = "跳过 >>"
    }

    /**
     * With show left at its default of true the panel opens at once; with false the caller must
     * call show later, after these values are set, because the requests read mLiveId and
     * mSubjectId.
     */
    fun initData( lessonId: String, liveId: String, subjectId: Int,
            liveLong: Int, liveWatchLong: Long, show: Boolean = true ) {
        mLessonId = lessonId
        mLiveId = liveId
        mSubjectId = subjectId
        mLiveLong = liveLong
        mLiveWatchLong = liveWatchLong
        if (show) { show() }
    }

    /**
     * Sets the shared RefreshUtil flags and starts on the skip panel; the rating panel becomes
     * visible only in the load's success path.
     */
    fun show() {
        RefreshUtil.refreshOutline = true
        RefreshUtil.courseNew = true
        visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.view_assess_content).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.view_jump_content).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_time).visibility = View.GONE
        requestLiveAssess()
    }

    /**
     * The result is not kept, so the request cannot be cancelled from here; on failure only the
     * stack trace is printed.
     */
    @SuppressLint("CheckResult")
    private fun requestJumpAssess() {
        AssessApi.server.requestJumpAssess(mLiveId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bean ->
                    if (ApiUtils.success(bean.response_code) && bean.add_credit != 0 && !isClickFinish)
                        AddScoreEvent.showCreditRewardDialog(context, 6, bean.add_credit, bean.add_exp)
                } ) {

                    it.printStackTrace()
                }
    }

    @SuppressLint("CheckResult")
    private fun requestLiveAssess() {
        // Already loaded means nothing to do, which makes show and loadRetry safe to repeat after
        // success.
        if (isLoaded) return
        AssessApi.server.requestLiveAssess(mLiveId, mSubjectId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    findViewById<LoadingView>(R.id.view_assess_loading).loading()
                }
                .subscribe({ bean ->
                    if (ApiUtils.success(bean.response_code)) {
                        findViewById<LoadingView>(R.id.view_assess_loading).success()
                        isLoaded = true
                        findViewById<ConstraintLayout>(R.id.view_assess_content).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.view_jump_content).visibility = View.GONE
                        // Locks the inputs before values are restored, so a review that was
                        // already sent shows read-only. Setting a radio below also fires the
                        // RadioGroup listener set in onFinishInflate.
                        checkSubmitState(bean)
                        // Rating 1 maps to bad, 2 to average and 3 to praise; 0 or any other value
                        // leaves all three unchecked.
                        when(bean.review.rating) {
                            1 -> findViewById<RadioButton>(R.id.rb_bad).isChecked = true
                            2 -> findViewById<RadioButton>(R.id.rb_average).isChecked = true
                            3 -> findViewById<RadioButton>(R.id.rb_praise).isChecked = true
                        }
                        // Each saved aspect fills its matching star row; aspects with other tags
                        // are ignored.
                        bean.review.aspect_ratings.forEach {
                            when (it.aspect) {
                                AssessAspectTag.TAG_KNOWLEDGE_HAVEST -> {
                                    findViewById<StarsView>(R.id.view_star_knowledge).lightupStarsNum = it.rating
                                }
                                AssessAspectTag.TAG_CLASS_FUN -> {
                                    findViewById<StarsView>(R.id.view_star_fun).lightupStarsNum = it.rating
                                }
                                AssessAspectTag.TAG_INTERACTION -> {
                                    findViewById<StarsView>(R.id.view_star_interaction).lightupStarsNum = it.rating
                                }
                            }
                        }

                        // Submit is forced off only when nothing at all is rated; a partial
                        // restore leaves the button as the layout or the listeners left it.
                        if (findViewById<StarsView>(R.id.view_star_knowledge).lightupStarsNum == 0 &&
                                findViewById<StarsView>(R.id.view_star_fun).lightupStarsNum == 0 &&
                                findViewById<StarsView>(R.id.view_star_interaction).lightupStarsNum == 0 &&
                                bean.review.rating == 0) {
                            findViewById<Button>(R.id.btn_submit_assess).isEnabled = false
                        }

                        findViewById<EditText>(R.id.et_assess).setText(bean.review.comment)
                        // Tapped tags are sent to onClickAssessTag, which appends them to the
                        // comment.
                        findViewById<ScoreTipView>(R.id.view_tags).setAssessTags(bean.tags)
                        findViewById<ScoreTipView>(R.id.view_tags).listener = this
                        // Live duration comes from the shared LivePresenter.liveRoomLong through
                        // secToTime; watch time comes from mLiveWatchLong.
                        findViewById<TextView>(R.id.tv_live_duration).text =
                                context?.getString(R.string.live_duration_prefix, secToTime(LivePresenter.liveRoomLong))
                        findViewById<TextView>(R.id.tv_watch_duration).text =
                                context?.getString(R.string.watch_duration_prefix, mLiveWatchLong.format2TimeString2())

                        // A rating below 1 means no review yet, so submit is shown. Otherwise the
                        // thanks text and the finish button replace it.
                        if(bean.review.rating <1) {
                            findViewById<TextView>(R.id.live_apply_tips).text=context.getString(R.string.live_apply_tips)
                            findViewById<Button>(R.id.btn_submit_assess).visibility=View.VISIBLE
                            findViewById<Button>(R.id.btn_live_finish).visibility=View.INVISIBLE
                        }
                        else {
                            findViewById<TextView>(R.id.live_apply_tips).text=context.getString(R.string.live_apply_tips_thanks)
                            findViewById<Button>(R.id.btn_submit_assess).visibility=View.INVISIBLE
                            findViewById<Button>(R.id.btn_live_finish).visibility=View.VISIBLE
                        }
                        // The skip panel gets the same two duration texts so that both panels
                        // agree.
                        findViewById<TextView>(R.id.tv_jump_live_duration).text =
                                context?.getString(R.string.live_duration_prefix, secToTime(LivePresenter.liveRoomLong))
                        findViewById<TextView>(R.id.tv_jump_watch_duration).text =
                                context?.getString(R.string.watch_duration_prefix, mLiveWatchLong.format2TimeString2())

                        // Cleared only after a successful load; an error leaves
                        // LivePresenter.liveRoomId unchanged.
                        LivePresenter.liveRoomId = ""
                    } else {
                        // A non-success code and a transport failure both end in LoadingView's
                        // error state, from which loadRetry can call this method again.
                        findViewById<LoadingView>(R.id.view_assess_loading).error()
                    }
                }) {
                    findViewById<LoadingView>(R.id.view_assess_loading).error()
                    it.printStackTrace()
                }
    }

    /**
     * Any rating above 0 counts as submitted. Every radio, star row and the comment box then
     * becomes read-only; with rating 0 they are all enabled again.
     */
    private fun checkSubmitState(bean: AssessBean) {
        val isSubmit = bean.review.rating > 0
        findViewById<RadioButton>(R.id.rb_average).isEnabled = !isSubmit
        findViewById<RadioButton>(R.id.rb_bad).isEnabled = !isSubmit
        findViewById<RadioButton>(R.id.rb_praise).isEnabled = !isSubmit
        findViewById<StarsView>(R.id.view_star_knowledge).enable = !isSubmit
        findViewById<StarsView>(R.id.view_star_fun).enable = !isSubmit
        findViewById<StarsView>(R.id.view_star_interaction).enable = !isSubmit
        // Focusability doubles as the editable flag that onClickAssessTag checks before appending
        // a tag.
        findViewById<EditText>(R.id.et_assess).isFocusable = !isSubmit
        findViewById<EditText>(R.id.et_assess).isFocusableInTouchMode = !isSubmit
    }

    @SuppressLint("CheckResult")
    private fun submitLiveAssess() {
        // A visible progress bar means a submit is in flight, so a repeated tap sends nothing.
        if (findViewById<ProgressBar>(R.id.view_submit_loading).visibility != View.VISIBLE) {
            // Uses the same 1 to 3 scale the load path restores from; no choice sends 0.
            val type = when {
                findViewById<RadioButton>(R.id.rb_bad).isChecked -> 1
                findViewById<RadioButton>(R.id.rb_average).isChecked -> 2
                findViewById<RadioButton>(R.id.rb_praise).isChecked -> 3
                else -> 0
            }
            val comment = if (findViewById<EditText>(R.id.et_assess).text.isNotEmpty()) {
                findViewById<EditText>(R.id.et_assess).text.toString()
            } else ""

            // Always sends the three aspects in this order, each with its star count doubled; for
            // example, 4 lit stars are sent as 8.
            val list = ArrayList<AssessAspectRatings>()
            list.add(AssessAspectRatings(AssessAspectTag.TAG_KNOWLEDGE_HAVEST,
                    AssessAspectName.getTagChiName(AssessAspectTag.TAG_KNOWLEDGE_HAVEST),
                    "star", findViewById<StarsView>(R.id.view_star_knowledge).lightupStarsNum * 2))
            list.add(AssessAspectRatings(AssessAspectTag.TAG_CLASS_FUN,
                    AssessAspectName.getTagChiName(AssessAspectTag.TAG_CLASS_FUN),
                    "star", findViewById<StarsView>(R.id.view_star_fun).lightupStarsNum * 2))
            list.add(AssessAspectRatings(AssessAspectTag.TAG_INTERACTION,
                    AssessAspectName.getTagChiName(AssessAspectTag.TAG_INTERACTION),
                    "star", findViewById<StarsView>(R.id.view_star_interaction).lightupStarsNum * 2))

            val bean = AssessReview(mLiveId, Personal.uid, type, list, comment, false)
            val json = gson.toJson(bean)
            // The review goes out as a UTF-8 JSON body built from the Gson output.
            val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

            AssessApi.server.submitLiveAssess(requestBody)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { findViewById<ProgressBar>(R.id.view_submit_loading).visibility = View.VISIBLE }
                    .subscribe({ result ->
                        findViewById<ProgressBar>(R.id.view_submit_loading).visibility = View.GONE
                        // On success the returned bean re-locks the inputs and skipping is hidden.
                        // The reward dialog is shown even with zero credit, unlike the skip path.
                        if (ApiUtils.success(result.response_code)) {
                            checkSubmitState(result)
                            findViewById<TextView>(R.id.live_apply_tips).text=context.getString(R.string.live_apply_tips_thanks)
                            findViewById<Button>(R.id.btn_submit_assess).visibility=View.INVISIBLE
                            findViewById<Button>(R.id.btn_live_finish).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.tv_jump).visibility=View.GONE
                            AddScoreEvent.showCreditRewardDialog(context, 6, result.add_credit, result.add_exp)
                        } else {
                            // Shows the server's message; the progress bar is already hidden, so
                            // the user can submit again.
                            ToastUtil.showToast(context, result.response_msg)
                        }
                    }) {
                        // On a transport failure the progress bar is hidden, so the guard at the
                        // top lets the user try again.
                        ToastUtil.showToast(context, "网路请求失败")
                        findViewById<ProgressBar>(R.id.view_submit_loading).visibility = View.GONE
                        it.printStackTrace()
                    }
        }
    }

    /**
     * Does nothing once isLoaded is true.
     */
    override fun loadRetry() {
        requestLiveAssess()
    }

    /**
     * Submit is enabled only when all three star rows are non-zero and one of the three choices is
     * checked; any star that goes back to 0 turns it off again.
     */
    override fun onStartChanged() {
        findViewById<Button>(R.id.btn_submit_assess).isEnabled =
                (findViewById<StarsView>(R.id.view_star_knowledge).lightupStarsNum != 0 &&
                        findViewById<StarsView>(R.id.view_star_fun).lightupStarsNum != 0 &&
                        findViewById<StarsView>(R.id.view_star_interaction).lightupStarsNum != 0) &&
                        (findViewById<RadioButton>(R.id.rb_praise).isChecked ||
                                findViewById<RadioButton>(R.id.rb_average).isChecked ||
                                findViewById<RadioButton>(R.id.rb_bad).isChecked)
    }

    @SuppressLint("SetTextI18n")
    override fun onClickAssessTag(tag: String) {
        // Tags are ignored once the review is locked by checkSubmitState.
        if (findViewById<EditText>(R.id.et_assess).isFocusable) {
            val text = if (findViewById<EditText>(R.id.et_assess).text.isNotEmpty()) {
                findViewById<EditText>(R.id.et_assess).text.toString()
            } else ""
            // Appends the tag and a trailing space with no space before it; for example, "Great"
            // plus the tag "Clear" gives "GreatClear ".
            findViewById<EditText>(R.id.et_assess).setText("$text$tag ")
            // The cursor goes to the end of the text as actually set, which stays correct even if
            // the filter has shortened it.
            findViewById<EditText>(R.id.et_assess).setSelection(findViewById<EditText>(R.id.et_assess).text.toString().length)
        }
    }

    /**
     * The host implements this to handle a tap on the PK result link; with no listener set, the
     * tap does nothing.
     */
    interface AssessListener {
        fun onClickViewPK()
    }
}
