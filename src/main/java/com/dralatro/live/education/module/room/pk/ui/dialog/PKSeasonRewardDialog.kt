/*
 * Shows last season's PK reward and lets the user claim it. The caller builds the dialog with
 * Builder and calls requestSeasonReward. If the server reports success, that call stores the
 * season segment in Personal and fills the texts through setSeasonRewardInfo. That method then
 * calls showDialog, which starts the shine animations, plays the sound and shows the window. The
 * receive button posts the claim for the same seasonId, tells the listener and dismisses.
 * Dismissing stops the animations and releases the player.
 */
package com.dralatro.live.education.module.room.pk.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.room.pk.api.PKApi
import com.dralatro.live.education.module.room.pk.data.PKSeasonReward
import com.dralatro.live.education.util.MediaPlayerManager
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_pk_season_reward.*

class PKSeasonRewardDialog private constructor(private val builder: Builder, @StyleRes private val style: Int)
    : Dialog(builder.context, style) {

    // Created once in init and released by the dismiss listener.
    private var mMediaPlayerManager: MediaPlayerManager? = null

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_pk_season_reward)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        mMediaPlayerManager = MediaPlayerManager(builder.context)

        btn_receive.setOnclickAnimation()
        btn_receive.setOnClickListener{
            receiveSeasonReward()
        }

        // Stops the frame animations that showDialog started and frees the media player, whether
        // the dialog closes by a claim, a back press or an outside touch.
        setOnDismissListener {
            (iv_credit_shiny.drawable as? AnimationDrawable)?.stop()
            (iv_exp_shiny.drawable as? AnimationDrawable)?.stop()
            (iv_shiny_star.drawable as? AnimationDrawable)?.stop()
            mMediaPlayerManager?.release()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDialog() {
        // Any exception from the animations, the sound or show() is printed and swallowed, so the
        // dialog just does not appear.
        try{
            // Calling this while the dialog is already showing does nothing, so the sound is not
            // played twice.
            if (!isShowing){
                //开启闪光动画
                (iv_credit_shiny.drawable as? AnimationDrawable)?.start()
                (iv_exp_shiny.drawable as? AnimationDrawable)?.start()
                (iv_shiny_star.drawable as? AnimationDrawable)?.start()
                //播放音效
                mMediaPlayerManager?.playSoundByName("sound/credit_reward.mp3")
                show()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 请求赛季展示数据
     */
    @SuppressLint("CheckResult")
    fun requestSeasonReward(){
        PKApi.server.requestPKSeasonReward(builder.seasonId)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On a failure code or a network error nothing is shown. The dialog only opens
                    // through setSeasonRewardInfo on success.
                    if (ApiUtils.success(it.response_code)){
                        Personal.pkLevel.value = it.segment.stars_num
                        Personal.pkLevelName.value = it.segment.name
                        setSeasonRewardInfo(it)
                        // The claim button is only made visible while the reward is still
                        // unclaimed.
                        if (!it.received){
                            btn_receive.visibility = View.VISIBLE
                        }
                    }
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * 请求领取赛季展示数据
     */
    @SuppressLint("CheckResult")
    private fun receiveSeasonReward(){
        // A visible loading view means a claim is in flight, so repeated taps cannot send
        // duplicate claims.
        if (view_receive_loading.visibility == View.VISIBLE){
            return
        }
        PKApi.server.receivePKSeasonReward(builder.seasonId)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs when the subscription starts, before the request completes, so the
                    // guard above holds from the first tap.
                    view_receive_loading.visibility = View.VISIBLE
                }
                .subscribe({
                    view_receive_loading.visibility = View.GONE
                    if (ApiUtils.success(it.response_code)){
                        // The listener is notified before dismiss(). On a non-success code the
                        // server message is toasted and the dialog stays open for a retry.
                        builder.listener?.onSeasonReward()
                        dismiss()
                    }else{
                        ToastUtil.showToast(builder.context,it.response_msg)
                    }
                }, {
                    view_receive_loading.visibility = View.GONE
                    ToastUtil.showToast(builder.context,"领取失败，请稍后再试")
                    it.printStackTrace()
                })
    }

    @SuppressLint("SetTextI18n")
    private fun setSeasonRewardInfo(reward: PKSeasonReward){
        tv_credit.text = "学分 +${reward.reward_credit}"
        tv_exp.text = "经验值 +${reward.reward_exp}"
        // Elvis binds tighter than ==, so a null level counts as 0. With 0 stars only the name is
        // shown; with 3 stars the text becomes the name followed by "3级".
        if (Personal.pkLevel.value ?: 0 == 0){
            tv_detail.text = "上赛季段位：${Personal.pkLevelName.value}"
        }else{
            tv_detail.text = "上赛季段位：${Personal.pkLevelName.value}${Personal.pkLevel.value}级"
        }
        showDialog()
    }

    // seasonId is used for both the display request and the claim. The listener is optional and
    // only called after a successful claim.
    class Builder(val context: Context
                  , val seasonId: String
                  , val listener: PKSeasonRewardListener? = null) {

        fun build(@StyleRes style: Int = R.style.alert_dialog): PKSeasonRewardDialog {
            return PKSeasonRewardDialog(this, style)
        }
    }

    interface PKSeasonRewardListener{
        fun onSeasonReward()
    }
}
