/*
 * A layout of six feature entries (PK, VIP, rank, store, punch, community) that share one press
 * animation and one click handler. When the user is logged in, requestModules fetches module data
 * off the main thread, keeps the successful response in mModules and fills the reward, rank and
 * PK-season texts. onClick checks the network, then dispatches each tap by matching the tapped
 * view. The PK and store entries read mModules, so they do nothing until a fetch has succeeded. A
 * claimed season reward is passed from the dialog to the outer EntranceListener.
 */
package com.dralatro.live.education.module.find.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.find.api.UserApi
import com.dralatro.live.education.module.find.data.ModulesBean
import com.dralatro.live.education.module.room.pk.ui.dialog.PKSeasonRewardDialog
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 功能入口
 */
class EntranceView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs), View.OnClickListener,
    PKSeasonRewardDialog.PKSeasonRewardListener {

    /**
     * This block runs before the property initializers declared below it, so it must not read
     * mModules or listener; it only wires views.
     */
    init {
        inflate(context,R.layout.layout_entrance,this)
        findViewById<ConstraintLayout>(R.id.cl_entrance_pk).setOnclickAnimation(true)
        findViewById<ConstraintLayout>(R.id.cl_entrance_vip).setOnclickAnimation(true)
        findViewById<ConstraintLayout>(R.id.cl_entrance_rank).setOnclickAnimation(true)
        findViewById<ConstraintLayout>(R.id.cl_entrance_store).setOnclickAnimation(true)
        findViewById<ConstraintLayout>(R.id.cl_entrance_punch).setOnclickAnimation(true)
        findViewById<ConstraintLayout>(R.id.cl_entrance_community).setOnclickAnimation(true)
        // All six entries share this one listener, and onClick tells them apart by comparing the
        // tapped view against each looked-up container.
        findViewById<ConstraintLayout>(R.id.cl_entrance_pk).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_entrance_vip).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_entrance_rank).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_entrance_store).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_entrance_punch).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_entrance_community).setOnClickListener(this)
    }

    /**
     * Last successful module response; stays null while logged out or before the first successful
     * fetch.
     */
    private var mModules: ModulesBean? = null
    /**
     * Built on the first reward claim and reused on later taps.
     */
    private var mPKSeasonRewardDialog: PKSeasonRewardDialog? = null
    var listener: EntranceListener? = null

    @SuppressLint("CheckResult", "SetTextI18n")
    fun requestModules(){
        // When logged out, nothing is requested and the texts keep their layout defaults.
        if (Personal.isLogged){
            UserApi.server.requestModules()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only a success code replaces mModules and the texts; any other code leaves
                    // the earlier state unchanged.
                    if (ApiUtils.success(it.F_responseNo)){
                        mModules = it
                        findViewById<TextView>(R.id.tv_score_reward).text = "最多可瓜分 ${it.punch.score_reward} 学分"
                        // A rank of -1 is shown as unranked; a rank of 5 shows as "我的排名 5 名".
                        if (it.experience_ranking.user_rank == -1){
                            findViewById<TextView>(R.id.tv_rank).text = "我的排名 未上榜"
                        }else{
                            findViewById<TextView>(R.id.tv_rank).text = "我的排名 ${it.experience_ranking.user_rank} 名"
                        }
                        // Three-way choice that mirrors the PK branch in onClick: a non-empty
                        // current season id means active; otherwise a non-empty last season id
                        // with last_season_reward_received == 0 means a reward can be claimed;
                        // anything else means ended.
                        if(mModules?.pk?.season?.sid?.isNotEmpty() == true){
                            findViewById<TextView>(R.id.tv_pk_tip).text = "赛季进行中，上直播开始 PK 吧！"
                        }else if (mModules?.pk?.last_season?.sid?.isNotEmpty() == true && mModules?.pk?.last_season_reward_received == 0){
                            findViewById<TextView>(R.id.tv_pk_tip).text = "赛季已结束，点击领取奖励！"
                        }else{
                            findViewById<TextView>(R.id.tv_pk_tip).text = "赛季已结束，敬请期待新赛季！"
                        }
                    }
                },{
                    // A network or parse error is only logged, and the views keep their previous
                    // text.
                    it.printStackTrace()
                })
        }
    }

    /**
     * Called by the season reward dialog, then forwarded to the host.
     */
    override fun onSeasonReward() {
        listener?.onSeasonReward()
    }
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // Every entry is blocked when offline, and a network-failure toast is shown instead.
        if (Helper.isNetworkReachable(context)){
            when(v){
                findViewById<ConstraintLayout>(R.id.cl_entrance_pk) -> {
                    mModules?.let {
                        // An active season opens the PK screen with its season id; an empty id
                        // falls through to the reward check.
                        if (it.pk?.season?.sid?.isNotEmpty() == true){
                            IDManager.dispatch(context,"pk",Bundle().apply {
                                putString("seasonId",mModules?.pk?.season?.sid?:"")
                            })
                        }else if (it.pk?.last_season?.sid?.isNotEmpty() == true && it.pk?.last_season_reward_received == 0){
                            if (mPKSeasonRewardDialog == null){
                                mPKSeasonRewardDialog = PKSeasonRewardDialog.Builder(context,it.pk?.last_season?.sid?:"",this).build()
                            }
                            // Each tap asks the dialog to request the reward again.
                            mPKSeasonRewardDialog?.requestSeasonReward()
                        }else{
                            ToastUtil.showToast(context,"赛季已结束，敬请期待新赛季！")
                        }
                    }
                }
                findViewById<ConstraintLayout>(R.id.cl_entrance_rank) -> {
                    IDManager.dispatch(context,"credit_rank")
                }
                findViewById<ConstraintLayout>(R.id.cl_entrance_store) -> {
                    // The store screen gets the native flag, URL and title from the fetched credit
                    // data.
                    mModules?.let {
                        IDManager.dispatch(context,"store",Bundle().apply {
                            putBoolean("is_native_app",it.credit.native_app)
                            putString("store_url",it.credit.activity_url)
                            putString("store_title",it.credit.activity_title)
                        })
                    }
                }
                findViewById<ConstraintLayout>(R.id.cl_entrance_punch) -> {
                    IDManager.dispatch(context,"punch")
                }
                findViewById<ConstraintLayout>(R.id.cl_entrance_community) -> {
                    IDManager.dispatch(context,"community")
                }
                // The VIP entry only shows an "in development" toast.
                findViewById<ConstraintLayout>(R.id.cl_entrance_vip) -> {
                    ToastUtil.showToast(context,"开发中，敬请期待！")
                }
            }
        }else{
            ToastUtil.showToast(context,"网络连接失败，请检查网络设置")
        }
    }

    /**
     * Implemented by the host to react after a season reward has been claimed.
     */
    interface EntranceListener{
        fun onSeasonReward()
    }
}
