/*
 * Shows a consent dialog that cannot be cancelled, and only a checked box plus a finished
 * countdown make its agree button work; it keeps a list of each user id that has agreed.
 * checkPrivacyProtocol reads the stored comma-joined id list and shows the dialog when the current
 * uid is absent. One second later it starts a once-a-second ticker that keeps the agree button
 * disabled until the count runs out. Agreeing appends the uid and calls the listener's agree
 * method, while the disagree button sets a flag that the dismiss listener turns into the disagree
 * callback. Every dismissal stops the ticker and resets the count, so the next showing starts
 * fresh.
 */
package com.dralatro.live.education.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.Html
import android.view.View
import androidx.annotation.StyleRes
import com.dralatro.live.education.AppConf
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.TestWebViewActivity
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.util.Preference
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.dialog_privacy_protocal.*
import org.jetbrains.anko.startActivity

/**
 * 隐私协议弹窗
 */
class PrivacyProtocolDialog private constructor(
    private val mBuilder: Builder,
    @StyleRes val style: Int
) : Dialog(mBuilder.context, style) {

    /**
     * Stored preference with the comma-separated uids that have agreed: checkPrivacyProtocol reads
     * it and the agree handler extends it.
     */
    private var privacy = Preference.privacy(mBuilder.context)

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_privacy_protocal)
        // Back presses and outside taps cannot close the dialog, so it closes only through one of
        // the four click handlers below.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        cb_privacy.isChecked = false
        cb_privacy.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Checking the box hides the warning shown when agree was pressed while unchecked;
                // unchecking does not bring the warning back.
                view_tip.visibility = View.GONE
            }
        }

        // The flags overload of Html.fromHtml exists from API 24 on; older devices use the
        // one-argument form, and both give underlined text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_protocol.text = Html.fromHtml("<u>《双师直播课使用协议》</u>", Html.FROM_HTML_MODE_LEGACY)
            tv_privacy.text = Html.fromHtml("<u>《双师直播课隐私政策》</u>", Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv_protocol.text = Html.fromHtml("<u>《双师直播课使用协议》</u>")
            tv_privacy.text = Html.fromHtml("<u>《双师直播课隐私政策》</u>")
        }

        tv_protocol.setOnClickListener {
            mBuilder.context.startActivity<TestWebViewActivity>(
                "url" to AppConf.protocol,
                "title" to "双师直播课使用协议"
            )
            // Opening a document closes the dialog without either callback, because isDisagree
            // stays false here.
            dismiss()
        }
        tv_privacy.setOnClickListener {
            mBuilder.context.startActivity<TestWebViewActivity>(
                "url" to AppConf.privacyUrl,
                "title" to "双师直播课隐私政策"
            )
            dismiss()
        }
        btn_disagree.setOnClickListener {
            // The flag defers the disagree callback to the dismiss listener, which clears it
            // afterwards.
            isDisagree = true
            dismiss()
        }
        btn_agree.setOnClickListener {
            if (cb_privacy.isChecked) {
                dismiss()
                // Appends to the stored list: a stored "a,b" with uid c becomes "a,b,c", which the
                // split check then matches.
                privacy.value = "${privacy.value},${Personal.uid}"
                mBuilder.listener?.onPrivacyAgree()
            } else {
                view_tip.visibility = View.VISIBLE
            }
        }

        setOnDismissListener {
            if (isDisagree) {
                mBuilder.listener?.onPrivacyDisagree()
                isDisagree = false
            }
            disposable?.disposeIfNot()
            disposable = null
            // Resetting here lets a dialog dismissed mid-countdown start again from the full count
            // the next time it is shown.
            mCountDown = DELAY_COUNTDOWN
        }

    }

    @SuppressLint("SetTextI18n")
    fun checkPrivacyProtocol() {
        // Splits the stored value on commas, so this uid is treated as agreed only when it
        // matches one stored entry exactly.
        if (privacy.value.isNullOrEmpty() || !privacy.value!!.split(",").contains(Personal.uid)) {
            if (!isShowing) {
                show()

                // The ticker starts one second after showing, and the null check keeps a second
                // subscription from starting while one is still running.
                Handler().postDelayed({
                    if (disposable == null) {
                        // interval emits its first tick at once. With a count of 5, the first five
                        // ticks show 4, 3, 2, 1 and 0 on a disabled button, and the sixth tick
                        // sees 0, stops the ticker, resets the count and enables the button.
                        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onNext = {
                                if (mCountDown == 0) {
                                    disposable?.disposeIfNot()
                                    disposable = null
                                    mCountDown = DELAY_COUNTDOWN
                                    btn_agree.apply {
                                        isEnabled = true
                                        text = "同意"
                                        background = mBuilder.context.resources.getDrawable(R.drawable.btn_education_alert)
                                    }
                                } else {
                                    mCountDown--
                                    btn_agree.apply {
                                        isEnabled = false
                                        text = "同意（$mCountDown）"
                                        background = mBuilder.context.resources.getDrawable(R.drawable.bg_privacy_disagree)
                                    }

                                }
                            })
                    }
                }, 1000)
            }
        }
    }

    private var isDisagree = false

    internal var disposable: Disposable? = null

    /**
     * The countdown's starting value, also used to reset mCountDown on dismiss and when the count
     * finishes.
     */
    internal var DELAY_COUNTDOWN = 5

    internal var mCountDown = DELAY_COUNTDOWN

    class Builder(
        val context: Context,
        val listener: PrivacyProtocolListener?
    ) {

        fun build(@StyleRes style: Int = R.style.alert_dialog): PrivacyProtocolDialog {

            return PrivacyProtocolDialog(this, style)
        }

    }

    interface PrivacyProtocolListener {
        fun onPrivacyAgree()
        fun onPrivacyDisagree()
    }
}
