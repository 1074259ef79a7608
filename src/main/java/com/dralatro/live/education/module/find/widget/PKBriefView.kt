/*
 * Shows a player's PK season summary (season name, rank image and level text) and an optional
 * button for claiming the reward of the last finished season. refresh() starts one request whose
 * result sets the labels, writes the rank name and stars into the shared Personal values, and
 * builds the reward dialog when the reward is unclaimed. setPKLevel() then draws the rank from
 * Personal on both success and failure. Detaching from the window cancels an unfinished request,
 * and the next attach reissues it.
 */
package com.dralatro.live.education.module.find.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.activity.MainActivity
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.room.pk.PKUtil
import com.dralatro.live.education.module.room.pk.api.PKApi
import com.dralatro.live.education.module.room.pk.ui.controller.PKDetailActivity
import com.dralatro.live.education.module.room.pk.ui.dialog.PKSeasonRewardDialog
import com.dralatro.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_pk_brief.view.*

import org.jetbrains.anko.intentFor

class PKBriefView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    PKSeasonRewardDialog.PKSeasonRewardListener {

    /**
     * Built by requestPKBrief only when an unclaimed last-season reward exists; the reward button
     * does nothing while this is null.
     */
    private var mPKSeasonRewardDialog: PKSeasonRewardDialog? = null
    /**
     * The sid the current dialog was built for, compared on each refresh to decide whether to
     * rebuild.
     */
    private var mRewardSeasonId: String? = null
    private var mDisposable: Disposable? = null
    /**
     * Set only when a detach cancels a request that still reports not disposed, so
     * onAttachedToWindow repeats that request exactly once.
     */
    private var mRequestPending = false
    /**
     * Empty means no open season is known: either none has loaded yet or the server sent only
     * last_season. openPKRanking uses this to pick a toast over navigation.
     */
    private var mCurrSeasonId = ""
    var listener: PKBriefListener? = null

    init {
        inflate(context, R.layout.layout_pk_brief, this)
        btn_receive_reward.setOnClickListener {
            if(mPKSeasonRewardDialog != null) {
                mPKSeasonRewardDialog!!.show()
            }
        }
        view_content.setOnClickListener {
            openPKRanking()
        }
    }

    /**
     * Callers must invoke this to load data; the view sends no request of its own until then.
     */
    fun refresh() {
        requestPKBrief()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mRequestPending) {
            mRequestPending = false
            requestPKBrief()
        }
    }

    override fun onDetachedFromWindow() {
        // The request is only marked for a retry when the subscription was still live, so a
        // finished or already cancelled request does not repeat on reattach.
        if (mDisposable?.isDisposed == false) {
            mDisposable?.dispose()
            mRequestPending = true
        }
        super.onDetachedFromWindow()
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestPKBrief() {
        // Cancels any earlier request so that two responses cannot overwrite the labels out of
        // order.
        mDisposable?.dispose()
        mDisposable = PKApi.server.requestPKBrief().subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // A failing response code skips every field update, but setPKLevel still runs
                // below with the values already in Personal.
                if(ApiUtils.success(it.response_code)) {
                    if (it.season != null) { // 当前赛季信息不为空（赛季已开启），显示该赛季信息
                        mCurrSeasonId = it.season.sid
                        tv_season.text = it.season.name
                        Personal.pkLevelName.value = it.season_segment.name
                        Personal.pkLevel.value = it.season_segment.stars_num
                        tv_pk_title.text = "我的PK"
                    } else if(it.last_season != null) { // 当前赛季信息为空，显示最新结束的赛季信息
                        // Cleared so that tapping the content shows the toast instead of opening a
                        // season that has ended.
                        mCurrSeasonId = ""
                        tv_season.text = it.last_season.name
                        Personal.pkLevelName.value = it.last_season_segment.name
                        Personal.pkLevel.value = it.last_season_segment.stars_num
                        tv_pk_title.text = "我的PK（赛季已结束）"
                    }
                    // The reward check reads last_season in both branches above, so a reward can
                    // be offered while a new season is running.
                    val season = it.last_season
                    val seasonId = season?.sid

                    if(it.last_season_reward_received == 0
                        && season != null && seasonId != null && seasonId.isNotEmpty()) {
                        // Built with the sid seen at that time. Later refreshes reuse the
                        // same dialog unless the sid changes.
                        if(mPKSeasonRewardDialog == null || mRewardSeasonId != seasonId) {
                            mRewardSeasonId = seasonId
                            mPKSeasonRewardDialog = PKSeasonRewardDialog.Builder(context,it.last_season.sid, this).build()
                        }
                        btn_receive_reward.visibility = View.VISIBLE
                    } else {
                        btn_receive_reward.visibility = View.GONE
                    }
                }
                // Runs after the branches, so the rank image and text follow whatever Personal now
                // holds. If neither season was present, those are the values from earlier.
                setPKLevel()
            }, Consumer {
                // On a network error, the rank stored earlier in Personal is still shown.
                setPKLevel()
                it.printStackTrace()
            })
    }

    /**
     * Maps the rank name to a drawable through PKUtil.PKLevelDrawable and falls back to ic_xiucai
     * when no entry matches. A null or zero level prints only the name; for example, name N with
     * level 3 prints "段位  N 3 级".
     */
    @SuppressLint("SetTextI18n")
    private fun setPKLevel() {
        // 设置段位图像
        iv_level_avatar.setImageResource(PKUtil.PKLevelDrawable[Personal.pkLevelName.value] ?: R.drawable.ic_xiucai)
        // 设置段位描述
        if(Personal.pkLevel.value?: 0 == 0) {
            tv_level.text = "段位  ${Personal.pkLevelName.value}"
        } else {
            tv_level.text = "段位  ${Personal.pkLevelName.value} ${Personal.pkLevel.value} 级"
        }
    }

    private fun openPKRanking() {
        if(mCurrSeasonId.isEmpty()) {
            ToastUtil.showToast(context, "敬请期待新赛季")
        } else {
            // Navigation happens only when the view's context is a MainActivity; with any other
            // context the tap does nothing.
            val activity = context as? MainActivity
            activity?.startActivity(context?.intentFor<PKDetailActivity>("season_id" to mCurrSeasonId))
        }
    }

    /**
     * 赛季奖励领取成功, 通知监听器
     */
    override fun onSeasonReward() {
        // Called by the reward dialog after a successful claim and forwarded to the owner, if one
        // is set.
        listener?.onSeasonReward()
    }

    interface PKBriefListener {
        fun onSeasonReward()
    }
}
