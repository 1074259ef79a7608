/*
 * Shows a dialog in which the user claims a red packet for a lesson and gets credits for it. A
 * caller creates it through Builder, then calls showDialog with a packet id to open it or with
 * false to close it. The claim button sends gradRedPacket on an IO thread and handles the reply on
 * the main thread. A successful reply switches to the success layout and starts the ribbon
 * animation; a failed one shows the "received out" text. Dismissing restores the unclaimed layout,
 * so the same instance can serve later packets, and mRedPacketId carries the current packet id
 * into the request and the statistics event.
 */
package com.dralatro.live.education.module.room.redpacket

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.LiveApisV2
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.appendX
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_redpacket.*
import org.json.JSONObject

/**
 * 红包领取弹框
 */
class RedPacketDialog private constructor(
    private val builder: Builder,
    @StyleRes private val style: Int
) : Dialog(builder.context, style){

    /**
     * lessonId is sent with every claim request and statistics event, and listener may be null, in
     * which case a successful claim notifies no one.
     */
    class Builder (
        val context: Context,
        val lessonId: String,
        val listener: RedPacketListener? = null
    ) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): RedPacketDialog {
            return RedPacketDialog(this, style)
        }
    }

    /**
     * Starts empty and keeps the last shown id even after dismissal, so showDialog ignores a
     * repeated id for the same packet.
     */
    private var mRedPacketId: String = ""

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_redpacket)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        // Undoes what showReceiveSuccess and the failure branches changed, so the next show starts
        // with the claim button and the default description.
        setOnDismissListener {
            layout_not_grad.visibility = View.VISIBLE
            layout_grad.visibility = View.INVISIBLE
            btn_grad_redpacket.visibility = View.VISIBLE
            tv_redpacket_desc.text = context.getString(R.string.grad_redpacket_desc)
            val ribbonsDrawable = iv_redpacket_ribbons.drawable
            iv_redpacket_ribbons.visibility = View.INVISIBLE
            // Only an AnimationDrawable can be stopped; any other drawable is just hidden.
            when(ribbonsDrawable) {
                is AnimationDrawable -> {
                    ribbonsDrawable.stop()
                }
            }
        }
        // Both buttons close through showDialog(false), which dismisses and so triggers the reset
        // listener above.
        btn_confirm.setOnClickListener {
            showDialog(false)
        }
        btn_close_redpacket.setOnClickListener {
            showDialog(false)
        }
        btn_grad_redpacket.setOnClickListener {
            requestReceiveRedpacket()
        }
    }

    private fun showReceiveSuccess(score: Int) {
        layout_grad.visibility = View.VISIBLE
        layout_not_grad.visibility = View.INVISIBLE
        tv_graded_score.text = SpannableStringBuilder().apply {
            // The number is enlarged to 26dp, since the second span argument means dip; for
            // example, score 5 gives "5 学分" with only the "5" enlarged.
            appendX(score.toString(), AbsoluteSizeSpan(26, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" 学分")
        }
        val ribbonsDrawable = iv_redpacket_ribbons.drawable
        iv_redpacket_ribbons.visibility = View.VISIBLE
        when(ribbonsDrawable) {
            is AnimationDrawable -> {
                ribbonsDrawable.start()
            }
        }
        //领取成功
        builder.listener?.onReceivedRedpacket(score)
    }

    @SuppressLint("CheckResult")
    private fun requestReceiveRedpacket() {
        // a request is already in progress
        if (progress.visibility == View.VISIBLE) {
            return
        }
        // Progress visibility guards against duplicate requests: doOnSubscribe makes it visible,
        // and both result callbacks set it back to GONE.
        LiveApisV2.server.gradRedPacket(Personal.uid, builder.lessonId, mRedPacketId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progress.visibility = View.VISIBLE
            }
            .subscribe({
                progress.visibility = View.GONE
                // Both a successful response code and received == 1 are needed, so a valid reply
                // with any other received value counts as a failed claim.
                if (ApiUtils.success(it.F_responseNo) && it.received == 1) {
                    //成功领取红包
                    showReceiveSuccess(it.score)
                    //埋点
                    ClientStatisticsManager.onEvent(context, JSONObject().apply {
                        put(Key.PAGE_NAME, Page.LIVE)
                        put(Key.EVEBT_ID, "抢红包")
                        put(Key.EVEBT_LABEL, "抢到" + it.score + "学分")

                    }, JSONObject().apply {
                        put(Key.LESSON_ID, builder.lessonId)
                        put(Key.RED_PACKET, mRedPacketId)
                        put(Key.CREDIT, it.score)
                    })
                } else {
                    //抢红包失败
                    btn_grad_redpacket.visibility = View.GONE
                    tv_redpacket_desc.text = context.getString(R.string.redpacket_received_out)
                }
            }, {
                // A request error is shown the same way as a failed claim.
                progress.visibility = View.GONE
                btn_grad_redpacket.visibility = View.GONE
                tv_redpacket_desc.text = context.getString(R.string.redpacket_received_out)
                it.printStackTrace()
            })
    }

    fun showDialog(isShowDialog: Boolean = true, redPacketId: String = "") {
        // Only an open request with a non-empty id shows the dialog, and every other combination
        // dismisses it; for example, showDialog() with its defaults closes it.
        if (redPacketId.isNotEmpty() && isShowDialog) {
            // A call while the dialog is already showing, or one that repeats the stored id, does
            // nothing.
            if (!this.isShowing && mRedPacketId != redPacketId) {
                mRedPacketId = redPacketId
                this.show()
            }
        } else {
            this.dismiss()
        }
    }

    /**
     * Called from showReceiveSuccess with the credited score after the success layout is shown.
     */
    interface RedPacketListener {
        fun onReceivedRedpacket(credit: Int)
    }
}
