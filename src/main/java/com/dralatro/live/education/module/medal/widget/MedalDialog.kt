/*
 * Shows a medal's icon, name with level and description in a dialog placed beside a touched point,
 * and lets the user wear or take off that medal. A Builder carries the context and an optional
 * listener. showDialog stores the medal in mMedal, which both request methods then read for the
 * server call and for the statistics event. Each request shows its own spinner while it runs. On a
 * success code it notifies the listener, dismisses the dialog and logs an event; on a failure code
 * it toasts the server message.
 */
package com.dralatro.live.education.module.medal.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import androidx.annotation.StyleRes
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.medal.MedalUtils
import com.dralatro.live.education.module.medal.api.MedalApi
import com.dralatro.live.education.module.medal.data.MedalBean
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.widget.ShadowDrawable
import com.dralatro.utils.ToastUtil
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_medal.*
import org.json.JSONObject

class MedalDialog private constructor(private val mBuilder: Builder, @StyleRes private val style: Int) : Dialog(mBuilder.context, style) {

    /**
     * Set only by showDialog and never cleared, so it keeps the last medal shown; before the first
     * showDialog the requests send an empty id.
     */
    private var mMedal : MedalBean? = null

    /**
     * The listener may be null, in which case a successful change only dismisses the dialog and
     * logs the event.
     */
    class Builder(val context: Context?, val listener: MedalDialogListener? = null) {
        fun build(@StyleRes style: Int = R.style.transparentDialog): MedalDialog {
            return MedalDialog(this, style)
        }
    }

    init {
        setContentView(R.layout.dialog_medal)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        ShadowDrawable.setShadowDrawable(view_medal, Color.parseColor("#FFFFFF"),
            8.dp2Px(mBuilder.context!!),
            Color.parseColor("#66000000"),
            10.dp2Px(mBuilder.context), 0, 0)

        btn_wear.setOnClickListener {
            // The spinner becomes visible in doOnSubscribe and is hidden on any result, so a tap
            // while a wear request is still running is ignored.
            if (view_wear_loading.visibility != View.VISIBLE) {
                requestWearMedal()
            }
        }
        btn_unload.setOnClickListener {
            if (view_unload_loading.visibility != View.VISIBLE) {
                requestUnloadMedal()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestUnloadMedal() {
        // Taking off uses the same endpoint as wearing; only the last argument differs, 0 here and
        // 1 in requestWearMedal.
        MedalApi.server.requestWearMedal(Personal.uid, mMedal?.medal_id ?: "", 0)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view_unload_loading.visibility = View.VISIBLE }
            .subscribe({
                // The spinner is hidden on every response, success or not, so the button works
                // again after a failed code.
                view_unload_loading.visibility = View.GONE
                if (ApiUtils.success(it.code)) {
                    // The listener is told before the dialog closes; the statistics below still
                    // read mMedal, which dismiss leaves untouched.
                    mBuilder.listener?.onMedalStateChange()
                    dismiss()

                    ClientStatisticsManager.onEvent(mBuilder.context,
                        JSONObject().also { root ->
                            root.put(Key.PAGE_NAME, Page.FIND)
                            root.put(Key.EVEBT_ID, "取消佩戴"
                                + "勋章")
                            root.put(Key.EVEBT_LABEL,"取消佩戴"
                                + "勋章")
                        },
                        JSONObject().also { root ->
                            root.put(Key.MEDAL_ID, mMedal?.medal_id ?: "")
                            root.put(Key.MEDAL_NAME, mMedal?.name ?: "")
                            // Missing medal fields fall back to an empty string or level 0, so the
                            // event object is always filled.
                            root.put(Key.MEDAL_LEVEL, mMedal?.level ?: 0)
                        }
                    )
                } else {
                    // A non-success code keeps the dialog open and shows the server's message.
                    ToastUtil.showToast(mBuilder.context, it.msg)
                }
            }, {
                // A network error hides the spinner, prints the trace and tells the user; the
                // dialog stays open.
                view_unload_loading.visibility = View.GONE
                it.printStackTrace()
                ToastUtil.showToast(mBuilder.context, "网络异常，请稍后重试")
            })
    }

    @SuppressLint("CheckResult")
    private fun requestWearMedal() {
        MedalApi.server.requestWearMedal(Personal.uid, mMedal?.medal_id ?: "", 1)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view_wear_loading.visibility = View.VISIBLE }
            .subscribe({
                view_wear_loading.visibility = View.GONE
                // Same flow as requestUnloadMedal: on success the listener is notified, the dialog
                // closes and a wear event is logged.
                if (ApiUtils.success(it.code)) {
                    mBuilder.listener?.onMedalStateChange()
                    dismiss()

                    ClientStatisticsManager.onEvent(mBuilder.context,
                        JSONObject().also { root ->
                            root.put(Key.PAGE_NAME, Page.FIND)
                            root.put(Key.EVEBT_ID, "佩戴"
                                + "勋章")
                            root.put(Key.EVEBT_LABEL,"佩戴"
                                + "勋章")
                        },
                        JSONObject().also { root ->
                            root.put(Key.MEDAL_ID, mMedal?.medal_id ?: "")
                            root.put(Key.MEDAL_NAME, mMedal?.name ?: "")
                            root.put(Key.MEDAL_LEVEL, mMedal?.level ?: 0)
                        }
                    )
                } else {
                    ToastUtil.showToast(mBuilder.context, it.msg)
                }
            }, {
                view_wear_loading.visibility = View.GONE
                it.printStackTrace()
                ToastUtil.showToast(mBuilder.context, "网络异常，请稍后重试")
            })
    }

    @SuppressLint("SetTextI18n")
    fun showDialog(bean: MedalBean, x : Float, y : Float) {

        try {
            // While the dialog is visible, further calls are ignored, so mMedal and the buttons
            // keep describing the medal already shown.
            if (!isShowing) {
                mMedal = bean
                // An empty icon URL skips loading and leaves whatever image iv_medal already
                // holds.
                if (bean.icon_url.isNotEmpty()) {
                    Picasso.with(mBuilder.context).load(bean.icon_url).into(iv_medal)
                }

                tv_name.text = bean.name + MedalUtils.checkLevel(bean.level)
                tv_description.text = bean.description
                if (window != null) {
                    val dm = DisplayMetrics()
                    window!!.windowManager.defaultDisplay.getMetrics(dm)
                    window!!.setGravity(Gravity.START)
                    val params = window!!.attributes
                    // place the dialog beside the touched item, offsets are in dp
                    params.x = (x + 50 * EducationApplication.density).toInt()
                    // START sets no vertical gravity, so y counts from the screen's vertical
                    // centre, and half the height is subtracted to convert the touch point. With
                    // density 2, a screen 1920 px high and y = 800, params.y = 800 - 960 - 188 =
                    // -348. For x = 100, params.x = 100 + 100 = 200.
                    params.y = (y - dm.heightPixels / 2 -
                            94 * EducationApplication.density).toInt()
                    window!!.attributes = params
                }
                // Exactly one button is shown: take off for a worn medal, wear otherwise.
                if (bean.wearing) {
                    btn_unload.visibility = View.VISIBLE
                    btn_wear.visibility = View.GONE
                } else {
                    btn_unload.visibility = View.GONE
                    btn_wear.visibility = View.VISIBLE
                }
                show()
            }
        } catch (e : Exception) {
            // Any exception while filling or showing the dialog is only printed, and the dialog
            // may then stay hidden.
            e.printStackTrace()
        }
    }

    interface MedalDialogListener {
        fun onMedalStateChange()
    }
}
