/*
 * Shows a dialog that searches for a PK opponent for one lesson. requestPKInfo fetches the
 * player's PK state. Only when the result equals PKConfig.PK_STATE_NO_MATCH does it fill in the
 * player's own details, show the searching layout and start polling requestPKOpponent two seconds
 * later. Polling reschedules itself on the main thread until a successful response switches the
 * dialog to the matched layout. Each poll first checks PKUtil.isRefuseTheLive for the lesson and
 * that the hosting Activity is not finishing. Instances come only from Builder, which carries the
 * context, lesson id and optional listener.
 */
package com.dralatro.live.education.module.room.pk.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StyleRes

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.room.pk.PKUtil
import com.dralatro.live.education.module.room.pk.api.PKApi
import com.dralatro.live.education.module.room.pk.data.PKUser
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.find

/**
 * 匹配对手dialog
 */
class PKMatchOpponentDialog private constructor(private val builder: Builder, @StyleRes private val style: Int) : Dialog(builder.context, style) {

    /**
     * Implemented by the caller; onStartPK fires from the start button just before the dialog
     * dismisses.
     */
    interface KMatchOpponentListener {
        /**
         * 开始PK的回调
         */
        fun onStartPK()
    }

    /**
     * Content and button handlers are set once here, so the show methods below only toggle
     * visibility and text on the same views.
     */
    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_pk_search_opponent)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        find<Button>(R.id.btn_cancel_pk).setOnClickListener {
            // Runs before dismiss, with the same lesson id that the isRefuseTheLive guards in both
            // request methods check.
            PKUtil.refuseTheLive(builder.context, builder.lessonId)
            dismiss()
        }

        // With no listener, this button only dismisses the dialog.
        find<Button>(R.id.btn_start_pk).setOnClickListener {
            // 开始PK
            builder.listener?.onStartPK()
            dismiss()
        }
    }

    /**
     * Entry point: the dialog is not shown until this response arrives, and any other result
     * leaves it hidden; a failed request is only printed and never retried.
     */
    @SuppressLint("CheckResult")
    fun requestPKInfo() {
        if (!PKUtil.isRefuseTheLive(builder.context, builder.lessonId)) {
            PKApi.server.requestPKInfo(builder.lessonId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.result == PKConfig.PK_STATE_NO_MATCH) {
                            showMatching(it.user)
                            // Handler() binds to the current thread's looper, which is the main
                            // thread because of observeOn, so the next poll also starts there.
                            Handler().postDelayed({
                                requestPKOpponent()
                            }, 2000)
                        }
                    }, {
                        it.printStackTrace()
                    })
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPKOpponent() {
        // Checked again on every poll, so a refusal or a finishing Activity stops the chain at its
        // next step.
        if (!PKUtil.isRefuseTheLive(builder.context, builder.lessonId) && isActive()) {
            PKApi.server.requestPKOpponent(builder.lessonId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The Activity may have started finishing while the request was in flight.
                        if (!isActive()) return@subscribe
                        if (ApiUtils.success(it.response_code)) {
                            showMatched(it.opponent!!)
                        } else if (it.response_code == 10743){
                            // 没有找到
                            Handler().postDelayed({
                                // This code and request errors schedule another poll. Any other
                                // failure code ends polling without showing anything.
                                requestPKOpponent()
                            }, 5000)
                        }
                    }, {
                        it.printStackTrace()
                        // Only reschedules while the Activity is alive; otherwise the chain ends
                        // here.
                        if (isActive()) {
                            Handler().postDelayed({
                                requestPKOpponent()
                            }, 5000)
                        }
                    })
        }
    }

    /**
     * True for a non-Activity context or an Activity that is not finishing; with an application
     * context the safe cast yields null, and null != true gives true.
     */
    private fun isActive(): Boolean =
            (builder.context as? Activity)?.isFinishing != true

    /**
     * Searching layout: opponent views go INVISIBLE so they keep their space, while the start
     * button goes GONE; the dialog stays cancelable.
     */
    @SuppressLint("SetTextI18n")
    private fun showMatching(bean: PKUser) {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        find<CircleImageView>(R.id.iv_opponent).visibility = View.INVISIBLE
        find<TextView>(R.id.tv_opponent_name).visibility = View.INVISIBLE
        find<TextView>(R.id.tv_opponent_level).visibility = View.INVISIBLE
        find<TextView>(R.id.tv_opponent_rank).visibility = View.INVISIBLE
        find<Button>(R.id.btn_start_pk).visibility = View.GONE
        find<Button>(R.id.btn_cancel_pk).visibility = View.VISIBLE
        find<TextView>(R.id.tv_match_tip).visibility = View.VISIBLE

        find<ImageView>(R.id.iv_match_anim).apply {
            visibility = View.VISIBLE
            (drawable as? AnimationDrawable)?.start()
        }

        // With an empty avatar no load is made, so iv_myself keeps whatever the layout gives it.
        if (Personal.avatar.isNotEmpty()) {
            Picasso.with(context)
                    .load(Personal.avatar)
                    .error(R.drawable.ic_dralatro_avatar)
                    .transform(CircleImageTransform)
                    .into(find<CircleImageView>(R.id.iv_myself))
        }

        // A level of 3 renders as "Lv.3".
        find<TextView>(R.id.tv_my_level).text = "Lv.${bean.level.level}"
        find<TextView>(R.id.tv_my_name).text = Personal.name
        find<TextView>(R.id.tv_my_rank).text = bean.segment.name

        // The isShowing check lets repeated calls update the open dialog in place instead of
        // showing it again.
        if (!isShowing) {
            show()
        }
    }

    /**
     * Matched layout: cancel and outside touches are turned off, so the start button is the only
     * way forward.
     */
    @SuppressLint("SetTextI18n")
    private fun showMatched(bean: PKUser) {
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        find<Button>(R.id.btn_cancel_pk).visibility = View.GONE
        find<Button>(R.id.btn_start_pk).visibility = View.VISIBLE
        find<CircleImageView>(R.id.iv_opponent).visibility = View.VISIBLE
        find<TextView>(R.id.tv_opponent_name).visibility = View.VISIBLE
        find<TextView>(R.id.tv_opponent_level).visibility = View.VISIBLE
        find<TextView>(R.id.tv_opponent_rank).visibility = View.VISIBLE
        find<TextView>(R.id.tv_match_tip).visibility = View.INVISIBLE

        // The animation is stopped before hiding, so it does not keep running while invisible.
        find<ImageView>(R.id.iv_match_anim).apply {
            (drawable as? AnimationDrawable)?.stop()
            visibility = View.INVISIBLE
        }

        if (bean.avatar.isNotEmpty()) {
            Picasso.with(context)
                    .load(bean.avatar)
                    .error(R.drawable.ic_dralatro_avatar)
                    .transform(CircleImageTransform)
                    .into(find<CircleImageView>(R.id.iv_opponent))
        }

        find<TextView>(R.id.tv_opponent_level).text = "Lv.${bean.level.level}"
        find<TextView>(R.id.tv_opponent_name).text = bean.nickname
        find<TextView>(R.id.tv_opponent_rank).text = bean.segment.name

        if (!isShowing) {
            show()
        }
    }

    /**
     * The constructor is private, so this is the only way to create the dialog; build falls back
     * to R.style.alert_dialog when no style is given.
     */
    class Builder(val context: Context,
                  val lessonId: String,
                  val listener: KMatchOpponentListener? = null) {

        fun build(@StyleRes style: Int = R.style.alert_dialog): PKMatchOpponentDialog {
            return PKMatchOpponentDialog(this, style)
        }
    }
}
