/*
 * Shows the signed-in user's PK season details and a two-column ranking list, and lets them switch
 * PK participation on or off. onCreate wires the buttons, sets up the grid, and starts two
 * independent requests: user PK info and ranking. Each response is observed on the main thread and
 * written straight into the synthetic views. The info and ranking subscriptions are held in
 * mDisposables, which is cleared in onDestroy. mCurrPKEnable, mSeasonName and mCurrShowSeasonInfo
 * are shared between the response handlers and onClick, so the switch button and the header text
 * follow whatever the server last reported.
 */
package com.dralatro.live.education.module.room.pk.ui.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.room.pk.PKUtil
import com.dralatro.live.education.module.room.pk.adapter.PKRankAdapter
import com.dralatro.live.education.module.room.pk.api.PKApi
import com.dralatro.live.education.module.room.pk.data.PKRank
import com.dralatro.live.education.module.room.pk.data.PKSegmentInheritDetails
import com.dralatro.live.education.module.room.pk.data.PKSegmentUpgradeDetails
import com.dralatro.live.education.module.room.pk.data.PKUserInfoBean
import com.dralatro.live.education.module.room.pk.ui.dialog.PKConfig
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.getDateToString
import com.dralatro.utils.ToastUtil
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pk_detail.*
import org.json.JSONObject

class PKDetailActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created lazily, on first access in onCreate when it is assigned to rcv_rank; later ranking
     * responses feed it through notify.
     */
    private val mPKRankAdapter by lazy { PKRankAdapter(this)}

    /**
     * PK participation flag. 1 means enabled and any other value is shown as disabled. putPKSwitch
     * sends 0 when this is 1 and 1 otherwise.
     */
    private var mCurrPKEnable = 1

    /**
     * True while view_season_info is the visible panel. Only the btn_pk_rank branch of onClick
     * flips it.
     */
    private var mCurrShowSeasonInfo = true
    /**
     * Placeholder title until setUserPKInfo stores the server's season name. onClick uses it to
     * restore the header or to label btn_pk_rank.
     */
    private var mSeasonName = "活跃度PK赛季"

    /**
     * Holds the info and ranking subscriptions; clearing it in onDestroy disposes them so their
     * callbacks stop updating this activity's views.
     */
    private val mDisposables = CompositeDisposable()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pk_detail)
        tv_back.setOnClickListener(this)
        btn_pk_rank.setOnClickListener(this)
        btn_pk_switch.setOnClickListener(this)

        rcv_rank.layoutManager = GridLayoutManager(this, 2)
        rcv_rank.adapter = mPKRankAdapter

        // Load-more would re-run the ranking request, but load-more and pull-to-refresh are both
        // disabled just below, so the list is filled by the call in onCreate.
        refresh_rank.setOnLoadmoreListener { requestPKRanking() }
        refresh_rank.setEnableLoadmore(false)
        refresh_rank.setEnableRefresh(false)
        refresh_rank.setRefreshHeader(ClassicsHeader(refresh_rank.context).setEnableLastTime(false))

        // The two requests run concurrently with no ordering. setUserPKInfo reads
        // Personal.pkLevelName for the segment avatar, and the ranking response also writes that
        // value.
        requestUserPKInfo()
        requestPKRanking()
        // Page-start event, paired with the page-end event sent from onDestroy.
        setStatisticsEvent(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposables.clear()
        setStatisticsEvent(false)
    }

    private fun setStatisticsEvent(isPageStart: Boolean) {
        ClientStatisticsManager.onPage(this, JSONObject().apply {
            put(Key.PAGE_NAME, Page.PK_DETAIL)
            put(Key.PAGE_START, isPageStart)
        })
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun putPKSwitch() {
        // Asks the server for the opposite of the current state, then stores the pk_enabled value
        // the server returns rather than the value that was sent. On a network error only the
        // stack trace is printed, and the state and button stay as they were.
        PKApi.server.putPKSwitch(Personal.uid, if (mCurrPKEnable == 1) 0 else 1)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A non-success response code leaves mCurrPKEnable and the button untouched.
                    if (ApiUtils.success(it.response_code)) {
                        mCurrPKEnable = it.pk_enabled
                        if (mCurrPKEnable == 1) {
                            btn_pk_switch.text = "已开启PK"
                            btn_pk_switch.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(this, R.drawable.ic_pk_on),
                                    null,
                                    null,
                                    null)
                        } else {
                            btn_pk_switch.text = "已关闭PK"
                            btn_pk_switch.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(this, R.drawable.ic_pk_off),
                                    null,
                                    null,
                                    null)
                            // The toast appears only when switching off, since disabling takes
                            // effect from the next lesson.
                            ToastUtil.showToast(this, "已关闭PK，下个课时生效")
                        }
                    }
                }, {
                    it.printStackTrace()
                })
    }

    @SuppressLint("CheckResult")
    private fun requestUserPKInfo() {
        // On a success code, fills the header, the inheritance table, the upgrade table and the
        // radar chart from one response. Any other code is silently ignored.
        mDisposables.add(PKApi.server.requestUserPKInfo()
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  }
            .subscribe({
                if (ApiUtils.success(it.response_code)) {
                    setUserPKInfo(it)
                    setSegmentInherit(it.segment_inherit_details)
                    setSegmentUpdate(it.segment_upgrade_details)
                    view_pk_radar.initPKRadar(it.subject_win_rate)
                }
            }, {
                it.printStackTrace()
            }))
    }

    /**
     * Maps list positions 0 to 6 onto fixed rows, so index 2 fills the jvren row. Entries past
     * index 6 are ignored, and rows beyond a shorter list keep their layout text. A null or empty
     * field is shown as "-".
     */
    private fun setSegmentUpdate(updates: ArrayList<PKSegmentUpgradeDetails>) {
        updates.forEachIndexed { index, it ->
            val name = if (it.segment_name.isNullOrEmpty()) "-" else it.segment_name
            val condition = if (it.upgrade_condition.isNullOrEmpty()) "-" else it.upgrade_condition
            val reward = if (it.reward.isNullOrEmpty()) "-" else it.reward
            when (index) {
                0 -> {
                    tv_tongsheng_name.text = name
                    tv_tongsheng_condition.text = condition
                    tv_tongsheng_reward.text = reward
                }
                1 -> {
                    tv_xiucai_name.text = name
                    tv_xiucai_condition.text = condition
                    tv_xiucai_reward.text = reward
                }
                2 -> {
                    tv_jvren_name.text = name
                    tv_jvren_condition.text = condition
                    tv_jvren_reward.text = reward
                }
                3 -> {
                    tv_jinshi_name.text = name
                    tv_jinshi_condition.text = condition
                    tv_jinshi_reward.text = reward
                }
                4 -> {
                    tv_tanhua_name.text = name
                    tv_tanhua_condition.text = condition
                    tv_tanhua_reward.text = reward
                }
                5 -> {
                    tv_bangyan_name.text = name
                    tv_bangyan_condition.text = condition
                    tv_bangyan_reward.text = reward
                }
                6 -> {
                    tv_zhuangyuan_name.text = name
                    tv_zhuangyuan_condition.text = condition
                    tv_zhuangyuan_reward.text = reward
                }
            }
        }
    }

    /**
     * Same positional mapping onto seven rows as setSegmentUpdate, but the names are set as
     * received, with no "-" substitution.
     */
    private fun setSegmentInherit(inherits: ArrayList<PKSegmentInheritDetails>) {
        inherits.forEachIndexed { index, it ->
            when (index) {
                0 -> {
                    tv_inherit_tongsheng.text = it.last_segment_name
                    tv_inherit_tongsheng2.text = it.inherit_segment_name
                }
                1 -> {
                    tv_inherit_xiucai.text = it.last_segment_name
                    tv_inherit_xiucai2.text = it.inherit_segment_name
                }
                2 -> {
                    tv_inherit_jvren.text = it.last_segment_name
                    tv_inherit_jvren2.text = it.inherit_segment_name
                }
                3 -> {
                    tv_inherit_jinshi.text = it.last_segment_name
                    tv_inherit_jinshi2.text = it.inherit_segment_name
                }
                4 -> {
                    tv_inherit_tanhua.text = it.last_segment_name
                    tv_inherit_tanhua2.text = it.inherit_segment_name
                }
                5 -> {
                    tv_inherit_bangyan.text = it.last_segment_name
                    tv_inherit_bangyan2.text = it.inherit_segment_name
                }
                6 -> {
                    tv_inherit_zhuangyuan.text = it.last_segment_name
                    tv_inherit_zhuangyuan2.text = it.inherit_segment_name
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setUserPKInfo(info: PKUserInfoBean) {
        mSeasonName = info.season.name
        tv_season_name.text = mSeasonName
        // Season times are in seconds and are multiplied by 1000 to give milliseconds; for
        // example, 1500 becomes 1,500,000 ms before formatting.
        tv_season_time.text = "赛季日期：" + getDateToString(info.season.start_time * 1000L, "yyyy年MM月dd日") + "-" +
                getDateToString(info.season.end_time * 1000L, "yyyy年MM月dd日")
        // Uses the same on/off rendering as the success branch of putPKSwitch, but shows no toast.
        mCurrPKEnable = info.pk_enabled
        if (mCurrPKEnable == 1) {
            btn_pk_switch.text = "已开启PK"
            btn_pk_switch.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.ic_pk_on),
                    null,
                    null,
                    null)
        } else {
            btn_pk_switch.text = "已关闭PK"
            btn_pk_switch.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.ic_pk_off),
                    null,
                    null,
                    null)
        }
        // One star icon per possible star; the first stars_num are shown filled
        for (index in 0 until info.season_segment.max_stars_num) {

            // ll_level is not cleared first, so each call to this method appends another
            // max_stars_num icons.
            val img = ImageView(this)
            // The sizes are dp values converted to pixels. At a density of 2.0, each star is 50×58
            // px with 4 px margins on each side.
            val layoutParams = LinearLayout.LayoutParams(
                    (25 * EducationApplication.density).toInt(), (29 * EducationApplication.density).toInt()
            )
            layoutParams.marginEnd = (2 * EducationApplication.density).toInt()
            layoutParams.marginStart = (2 * EducationApplication.density).toInt()
            img.layoutParams = layoutParams
            if (index < info.season_segment.stars_num) {
                img.setImageResource(R.drawable.ic_level_yellow)
            } else {
                img.setImageResource(R.drawable.ic_level_yellow_2)
            }
            ll_level.addView(img)
        }
        tv_level_value.text = info.season_segment.name
        tv_pk_count_value.text = info.pk_num.toString()
        tv_pk_win_count_value.text = info.pk_winned_num.toString()
        // Uses float division, scales by 100, then truncates. For example, 7 wins out of 9 gives
        // 77.77, shown as "77%". With 0 games the division is 0/0 = NaN, and toInt turns that into
        // "0%".
        tv_pk_rate_value.text = (info.pk_winned_num.toFloat() / info.pk_num * 100).toInt().toString() + "%"
        // Without a latest game, the icon is removed and a prompt text is shown. A result that
        // matches none of the three states gets the draw tag.
        info.latest_game?.let {
            val drawable = when (it.result) {
                PKConfig.PK_STATE_WIN -> ContextCompat.getDrawable(this, R.drawable.ic_win_tag)
                PKConfig.PK_STATE_LOSE -> ContextCompat.getDrawable(this, R.drawable.ic_lose_tag)
                PKConfig.PK_STATE_DRAW -> ContextCompat.getDrawable(this, R.drawable.ic_draw_tag)
                else -> ContextCompat.getDrawable(this, R.drawable.ic_draw_tag)
            }
            tv_latest_game.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tv_latest_game.text = it.game_name
        } ?: run {
            tv_latest_game.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tv_latest_game.text = "暂无活跃度PK记录，去寻找对手开始PK吧！"
        }
        // Looks up the avatar drawable by the stored PK level name; a null result falls back to
        // ic_xiucai.
        iv_segment_avatar.setImageResource(PKUtil.PKLevelDrawable[Personal.pkLevelName.value]
                ?: R.drawable.ic_xiucai)
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestPKRanking() {
        // No new request is started while refresh_rank reports a load in progress.
        if (refresh_rank.isLoading) {
            return
        }
        // Reads the extra with the same literal key as SEASON_ID; the value may be null if the
        // caller did not supply it.
        mDisposables.add(PKApi.server.requestPKRanking(intent.getStringExtra("season_id"))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {  }
                .subscribe({
                    // Ends the load-more indicator before the response code is checked, so it
                    // stops for failures as well.
                    if (refresh_rank.isLoading) {
                        refresh_rank.finishLoadmore()
                    }
                    if (ApiUtils.success(it.response_code)) {
                        // On success, copies the user's level, exp, exp range (for example
                        // "100-200") and segment into the shared Personal values.
                        // setUserRankInfo's fallback branch reads these values.
                        Personal.level.value = it.user.level.level
                        Personal.exp.value = it.user.level.current
                        Personal.expRange.value = it.user.level.range_start.toString() + "-" + it.user.level.range_end.toString()
                        Personal.pkLevel.value = it.user.segment.stars_num
                        Personal.pkLevelName.value = it.user.segment.name
                        mPKRankAdapter.notify(it.ranking)
                        // A rank of -1 is the server's marker for "not ranked".
                        tv_rank.text = if (it.user.rank == -1) "排名：未上榜" else "排名：" + it.user.rank
                    }
                    // Runs whatever the response code, filling the header from it.user.
                    setUserRankInfo(it.user)
                }, {
                    // On a network error, the header is filled from the Personal values instead.
                    setUserRankInfo()
                    if (refresh_rank.isLoading) {
                        refresh_rank.finishLoadmore()
                    }
                    it.printStackTrace()
                }))
    }

    @SuppressLint("SetTextI18n")
    private fun setUserRankInfo(bean: PKRank? = null) {
        try {
            bean?.let {
                tv_user_name.text = it.nickname
                tv_local.text = it.city_name
                // This branch shows the bare level number, while the Personal branch adds the
                // "Lv." prefix.
                tv_level.text = it.level.level.toString()
                // An empty avatar URL skips loading and leaves iv_avatar as it was.
                if (it.avatar.isNotEmpty()) {
                    Picasso.with(this).load(it.avatar).placeholder(R.drawable.ic_dralatro_avatar)
                            .error(R.drawable.ic_dralatro_avatar)
                            .transform(CircleImageTransform)
                            .into(iv_avatar)
                }
                tv_level_name.text = it.segment.name
                tv_flag.text = "X " + it.segment.stars_num
            }?: run {
                tv_user_name.text = Personal.name
                tv_local.text = Personal.local
                tv_level.text = "Lv." + Personal.level.value
                if (Personal.avatar.isNotEmpty()) {
                    Picasso.with(this).load(Personal.avatar).placeholder(R.drawable.ic_dralatro_avatar)
                            .error(R.drawable.ic_dralatro_avatar)
                            .transform(CircleImageTransform)
                            .into(iv_avatar)
                }
                // The Personal branch adds two trailing spaces after the level name; the bean
                // branch does not.
                tv_level_name.text = Personal.pkLevelName.value + "  "
                tv_flag.text = "X " + Personal.pkLevel.value
            }
        } catch (e: Exception) {
            setUserRankInfo()
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // Compares the clicked view with the synthetic view properties, matching by equality.
        when (v) {
            tv_back -> {
                finish()
            }
            btn_pk_switch -> {
                putPKSwitch()
            }
            tv_season_name -> {
                view_season_info.visibility = View.VISIBLE
                view_season_rank.visibility = View.GONE
            }
            btn_pk_rank -> {
                // Swaps between the season panel and the ranking panel and exchanges the header
                // and button texts. Because it uses mSeasonName, the button shows the server's
                // season name only after setUserPKInfo has run.
                if (mCurrShowSeasonInfo) {
                    mCurrShowSeasonInfo = false
                    tv_season_name.text = "PK排行榜"
                    btn_pk_rank.text = mSeasonName
                    view_season_info.visibility = View.GONE
                    view_season_rank.visibility = View.VISIBLE
                } else {
                    mCurrShowSeasonInfo = true
                    tv_season_name.text = mSeasonName
                    btn_pk_rank.text = "PK排行榜"
                    view_season_info.visibility = View.VISIBLE
                    view_season_rank.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Extra key for the season id; requestPKRanking reads the same string.
         */
        const val SEASON_ID = "season_id"
    }
}
