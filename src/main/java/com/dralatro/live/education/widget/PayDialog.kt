/*
 * Payment dialog that shows a QR code, the price and the payment method, and lets the user confirm
 * the payment. Callers set payBean and method before showing, and onStart copies them into the
 * views on every show. The confirm button requests the status of payBean's F_order_id, shows
 * progress on load_card, and on a paid status calls the PayResultListener. That listener is taken
 * from the constructing context, and only when the context implements the interface.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.dralatro.live.education.R
import com.dralatro.live.education.module.pay.api.PayApis
import com.dralatro.live.education.module.pay.data.PayBean
import com.dralatro.live.education.util.applySchedulers
import com.dralatro.live.education.util.createQRCode

import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.dialog_pay.*

import org.jetbrains.anko.AnkoLogger

class PayDialog(context: Context) : Dialog(context, R.style.alert_dialog), AnkoLogger {

    /**
     * Stays null unless the context passed to the constructor implements PayResultListener.
     */
    private var listener: PayResultListener? = null

    var payBean: PayBean? = null
    var method: String? = null

    init {
        if (context is PayResultListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay)
        // Only taps outside are blocked; setCancelable is left at its default.
        this.setCanceledOnTouchOutside(false)

        confirm_pay.setOnClickListener {
            // With no payBean set, the click does nothing.
            payBean?.run {
                PayApis.server.getPayStatus(F_order_id)
                        .compose(applySchedulers())
                        .doOnSubscribe {
                            // Shown when the request is subscribed, before any result arrives.
                            load_card.loadin(context.resources.getString(R.string.pay_confirming))
                        }
                        .subscribeBy(
                                onError = { throwable ->
                                    load_card.failed(context.resources.getString(R.string.pay_confirm_it), 2000)
                                }, onNext = { result ->
                            // Status 2 means the order has been paid
                            if (result.success() && result.F_data!!.F_status == 2) {
                                load_card.loadin(context.resources.getString(R.string.pay_finish))
                                listener!!.onSuccess()
                            } else {
                                // A failed or unpaid result shows the same message and duration as
                                // a request error.
                                load_card.failed(context.resources.getString(R.string.pay_confirm_it), 2000)
                            }
                        }
                        )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onCreate runs only once, but onStart runs on every show, so payBean or method values set
        // between shows are still applied.
        init()
    }

    fun init() {
        payBean?.also {
            generateCode(it.F_qr_code)
            price.text = it.F_price.toString()
        }

        method?.also {
            // Any method other than "alipay" or "wechat" gives an empty prefix, leaving only the
            // fixed suffix.
            pay_method.text = "${
            when (it) {
                "alipay" -> "支付宝"
                "wechat" -> "微信"
                else -> ""
            }
            }扫码支付"
        }
    }

    private fun generateCode(content: String) {
        // Both sides use the same pixel size, so the QR bitmap is square.
        val size = context.resources.getDimensionPixelSize(R.dimen.qr_code_size)
        val bitmap = createQRCode(content, size, size)
        qr_code_result_iv.setImageBitmap(bitmap)
    }

    interface PayResultListener {
        fun onSuccess()
    }
}
