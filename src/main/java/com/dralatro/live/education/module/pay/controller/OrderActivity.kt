/*
 * Shows one course order and takes the user through paying for it. If the intent carries an
 * order_detail parcel, the course is shown and the payment-method picker opens at once. Otherwise,
 * including when a url extra supplies only course_id, refresh() fetches the order and initInfo
 * lays out the screen by its status, running a countdown while payment is pending. pay() requests
 * a QR code and shows PayDialog, whose onSuccess callback ends the activity. backShow decides
 * whether back asks for confirmation, and onDestroy clears every Rx subscription and the
 * countdown.
 */
package com.dralatro.live.education.module.pay.controller

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.BaseActivity
import com.dralatro.live.education.apis.ApiException
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.module.pay.api.PayApis
import com.dralatro.live.education.module.pay.data.OrderDetail
import com.dralatro.live.education.module.pay.widget.CourseSignUpView
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.CountDown
import com.dralatro.live.education.util.EmptyCallback
import com.dralatro.live.education.util.ErrorCallback
import com.dralatro.live.education.util.LoadingCallback
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.applySchedulers
import com.dralatro.live.education.util.getDate3
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.toTime
import com.dralatro.live.education.widget.PayAlertDialog
import com.dralatro.live.education.widget.PayDialog
import com.dralatro.live.education.widget.ProgressCard
import com.dralatro.live.education.widget.SmoothCheckBox
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.json.JSONObject
import org.jetbrains.anko.toast
import timber.log.Timber

/**
 * Implements PayDialog.PayResultListener so the payment dialog can report a completed payment
 * through onSuccess.
 */
class OrderActivity : BaseActivity(), PayDialog.PayResultListener {

    /**
     * Read from the intent only when no order_detail was passed; getOrder and cancelPay receive an
     * empty string when it is null.
     */
    private var orderId: String? = null
    /**
     * Comes from the url's course_id query parameter or the course_id extra; refresh and pay
     * dereference it with !!, so it must be set before either runs.
     */
    private var courseId: String? = null
    private var orderDetail: OrderDetail? = null
    /**
     * The selected payment checkbox; its tag, cast to String, is sent as the pay method. initCheck
     * sets it to the Alipay checkbox, and setCheck and the confirm button need that to have
     * happened first.
     */
    private var currentCheck: SmoothCheckBox? = null
    /**
     * When true, back shows an exit confirmation. It is true while the picker is shown or the
     * order is awaiting payment, and false for completed or invalid orders.
     */
    private var backShow = false
    private val disposables = CompositeDisposable()

    /**
     * Built on first use and reused for every later payment attempt, so it keeps whichever dismiss
     * listener was set last.
     */
    private val payDialog by lazy {
        PayDialog(this)
    }

    /**
     * Wraps order_content in LoadSir so refresh can swap in loading, empty and error views;
     * tapping reload on those views calls refresh again.
     */
    val loadService: LoadService<*> by lazy {
        LoadSir.getDefault()
                .register(findViewById<LinearLayout>(R.id.order_content),
                        Callback.OnReloadListener { refresh() })
    }

    /**
     * One listener serves both rows and both checkboxes, so a tap on either the row or the
     * checkbox of a method selects that method's checkbox. Rapid repeat taps are dropped.
     */
    val li: View.OnClickListener = View.OnClickListener {
        if (isFastDoubleClick()) {
            return@OnClickListener
        }
        when {
            it === findViewById<SmoothCheckBox>(R.id.pay_wechat_check) ||
                it === findViewById<LinearLayout>(R.id.pay_wechat) ->
                setCheck(findViewById(R.id.pay_wechat_check))
            it === findViewById<LinearLayout>(R.id.pay_ali) ||
                it === findViewById<SmoothCheckBox>(R.id.pay_ali_check) ->
                setCheck(findViewById(R.id.pay_ali_check))
        }
    }

    /**
     * The dismiss listener is replaced before dismiss() is called. Otherwise the listener
     * installed in pay() would run and ask whether to leave an unpaid order.
     */
    override fun onSuccess() {
        RefreshUtil.orderCourse()
        setResult(CourseSignUpView.RESPONSE_CODE, intent)
        payDialog.setOnDismissListener {
            finish()
        }
        payDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        findViewById<TextView>(R.id.back_up).setOnClickListener {
            onBackPressed()
        }

        // A url extra takes precedence over the other extras: only courseId is taken from it, and
        // order_detail is not read, so the order is always fetched.
        intent.getStringExtra("url")?.let {
            setDetailFormWeb(it)
        } ?: also {
            courseId = intent.getStringExtra("course_id")
            orderDetail = intent.getParcelableExtra("order_detail")
        }
        // setDetailFormWeb may already have called finish() after a bad url, so setup stops here.
        if (isFinishing) return

        // With no detail passed in, the order is fetched, and order_content's layout params are
        // copied and its four margins set to zero.
        if (orderDetail == null) {
            findViewById<TextView>(R.id.back_up).text = resources.getString(R.string.order_info)
            orderId = intent.getStringExtra("order_id")
            refresh()
            findViewById<LinearLayout>(R.id.order_content).run {
                val params = FrameLayout.LayoutParams(this.layoutParams)
                params.setMargins(0, 0, 0, 0)
                this.layoutParams = params
            }
        } else {
            // The detail came from the caller, so the screen skips status handling and goes
            // straight to method selection.
            initView()
            initCheck()
        }
    }

    /**
     * getQueryParameter returns null when the parameter is absent, leaving courseId null without
     * error. It throws for non-hierarchical URIs, and the catch then shows a toast and finishes.
     */
    private fun setDetailFormWeb(url: String) {
        try {
            val uri = Uri.parse(url)
            courseId = uri.getQueryParameter("course_id")
        } catch (e: Exception) {
            e.printStackTrace()
            toast("参数错误")
            finish()
        }
    }

    /**
     * The countdown's callbacks write to this activity's views, and pending requests would call
     * back into it, so both are stopped before destruction.
     */
    override fun onDestroy() {
        CountDown.cancel()
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Shows the loading view on subscribe. Each emitted OrderDetail is stored, drawn with initView
     * and laid out by its F_status. An ApiException shows the empty view with its message, and any
     * other error shows the error view, whose reload calls this again.
     */
    fun refresh() {
        PayApis.server
                .getOrder(Personal.uid.toInt(), courseId!!, orderId ?: "")
                .compose(applySchedulers())
                .doOnSubscribe {
                    loadService.showCallback(LoadingCallback::class.java)
                }
                .concatData()
                .subscribeBy(
                        onNext = {
                            loadService.showSuccess()
                            orderDetail = it
                            initView()
                            initInfo(it.F_status!!)
                        },
                        onError = { e ->
                            Timber.e(e, "get order error!")
                            if (e is ApiException) {
                                // The empty view reads these shared fields, so they must be
                                // assigned before showCallback.
                                EmptyCallback.info = e.msg
                                EmptyCallback.emptyType = R.drawable.ic_course_empty
                                loadService.showCallback(EmptyCallback::class.java)
                            } else {
                                loadService.showCallback(ErrorCallback::class.java)
                            }
                        }
                ).addTo(disposables)
    }

    /**
     * Reached from onCreate, from status 0, and from go_pay when the order has no method. It sets
     * backShow, reveals the pay area, wires the four selectors and preselects Alipay.
     */
    fun initCheck() {
        backShow = true
        findViewById<ConstraintLayout>(R.id.pay_area).visibility = View.VISIBLE

        findViewById<SmoothCheckBox>(R.id.pay_wechat_check).setOnClickListener(li)
        findViewById<SmoothCheckBox>(R.id.pay_ali_check).setOnClickListener(li)
        findViewById<LinearLayout>(R.id.pay_wechat).setOnClickListener(li)
        findViewById<LinearLayout>(R.id.pay_ali).setOnClickListener(li)
        findViewById<SmoothCheckBox>(R.id.pay_ali_check).run {
            isChecked = true
            currentCheck = this
        }

        // Does nothing while courseId is null; otherwise it pays with the selected checkbox's tag.
        findViewById<View>(R.id.confirm_pay).setOnClickListener {
            courseId?.let {
                pay(currentCheck!!.tag as String)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initInfo(status: Int) {
        findViewById<ConstraintLayout>(R.id.info_area).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.pay_control).visibility = View.GONE
        findViewById<TextView>(R.id.pay_method_info).visibility = View.GONE

        CountDown.cancel()
        orderDetail?.let {
            when (status) {
                // Status 0 hides the info area and opens the method picker.
                0 -> {
                    findViewById<ConstraintLayout>(R.id.info_area).visibility = View.GONE
                    initCheck()
                }
                2 -> {
                    backShow = false
                    findViewById<TextView>(R.id.text_status).text = "已完成"
                    findViewById<ImageView>(R.id.img_status).setBackgroundResource(R.drawable.order_finish)
                    // A free order hides the payment line. Otherwise the line shows a method
                    // label, the price and the payment time, with an unknown method getting a
                    // generic label.
                    if (it.F_price == 0.0f) {
                        findViewById<TextView>(R.id.info_status).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.info_status).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.info_status).text = (when (it.F_payment_method) {
                            "alipay" -> "支付宝支付："
                            "wechat" -> "微信支付："
                            else -> "已支付："
                        }) + "${it.F_price}" + "\n付款时间：${it.F_payment_time}"
                    }
                    // Sends a statistics event with the title, course id and price each time a
                    // status-2 order is laid out, including after a refresh.
                    ClientStatisticsManager.onEvent(this,
                            JSONObject().apply {
                                put(Key.PAGE_NAME, Page.COURSE_ORDER)
                                put(Key.EVEBT_ID, "报名课程")
                                put(Key.EVEBT_LABEL, "支付订单")
                            },
                            JSONObject().apply {
                                put(Key.COURSE_NAME, orderDetail?.F_title ?: "")
                                put(Key.COURSE_ID, courseId)
                                put(Key.PAY_TYPE, "人民币")
                                put(Key.PAY_AMOUNT, it.F_price)
                            }
                    )
                }
                // Status 1 means payment is pending. The remaining time is shown and counted down,
                // and back asks for confirmation.
                1 -> {
                    backShow = true
                    findViewById<TextView>(R.id.text_status).text = "待付款"
                    findViewById<ImageView>(R.id.img_status).setBackgroundResource(R.drawable.order_pay)
                    findViewById<TextView>(R.id.info_status).text = "剩余支付时间：" + it.F_remaining_time.toLong().toTime()

                    // Callbacks are set before startCount so they receive its ticks. Inside the
                    // first lambda, it is the tick's own value, not the OrderDetail.
                    CountDown.setCallBack(
                            {
                                findViewById<TextView>(R.id.info_status).text = "剩余支付时间：" + it.toTime()
                            },
                            {
                                // When the countdown ends, the result is set and the screen is
                                // redrawn as status -1.
                                setResult(1110)
                                initInfo(-1)
                            }
                    )
                    CountDown.startCount(it.F_remaining_time.toLong())

                    findViewById<LinearLayout>(R.id.pay_control).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.pay_method_info).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.pay_method_info).text =
                            when (it.F_payment_method) {
                                "wechat" -> "已选择微信二维码扫码支付"
                                "alipay" -> "已选择支付宝二维码扫码支付"
                                else -> "未选择支付方式"
                            }

                    // Here _ is the view and it is still the OrderDetail. An order with no stored
                    // method falls back to the picker; otherwise it pays again with that method.
                    findViewById<View>(R.id.go_pay).setOnClickListener { _ ->
                        if (isFastDoubleClick()) {
                            return@setOnClickListener
                        }
                        it.F_payment_method.let { method ->
                            if (method == null || method.isEmpty()) {
                                findViewById<ConstraintLayout>(R.id.info_area).visibility = View.GONE
                                initCheck()
                            } else {
                                pay(method)
                            }
                        }
                    }
                    findViewById<View>(R.id.cancel_pay).setOnClickListener { _ ->
                        if (isFastDoubleClick()) {
                            return@setOnClickListener
                        }
                        // The countdown stops before the request, so its finish callback cannot
                        // redraw the screen as -1 while cancellation is in flight.
                        CountDown.cancel()
                        cancel()
                    }
                }
                -1 -> {
                    // Also reached when the countdown finishes; back then leaves without
                    // confirmation.
                    backShow = false
                    findViewById<TextView>(R.id.text_status).text = "订单已失效"
                    findViewById<TextView>(R.id.info_status).text = "订单超时或取消"
                    findViewById<ImageView>(R.id.img_status).setBackgroundResource(R.drawable.order_failed)
                }
            }
        }
    }

    /**
     * Requires orderDetail to be set and fills in the course name, the two dates formatted by
     * getDate3, and the price in both places it appears.
     */
    private fun initView() {
        orderDetail!!.let {
            findViewById<TextView>(R.id.course_name).text =
                    it.F_title.toString()
            findViewById<TextView>(R.id.course_expired_time).text =
                    "课程有限期：" + getDate3(it.F_expiry_date)
            findViewById<TextView>(R.id.course_start_time).text =
                    "开播时间：" + getDate3(it.F_livestart)
            findViewById<TextView>(R.id.price).text = it.F_price.toString()
            findViewById<TextView>(R.id.pay_price).text = it.F_price.toString()
        }
    }

    /**
     * Example: with Alipay checked, tapping the WeChat row unchecks Alipay and checks WeChat, both
     * with animation; tapping WeChat again returns early.
     */
    private fun setCheck(view: SmoothCheckBox) {
        if (view === currentCheck) {
            return
        }
        // currentCheck must already have been set by initCheck.
        currentCheck!!.setChecked(false, true)
        currentCheck = view
        currentCheck!!.setChecked(true, true)
    }

    /**
     * Fetches a QR code for the course and method while load_card shows progress. A failed
     * response shows a toast with its message, and an empty code shows a failure for 1000 ms.
     * Otherwise the dialog is given the data and method, shown, and result 1110 is set.
     */
    fun pay(payMethod: String) {
        PayApis.server
                .getQRCode(Personal.uid.toInt(), courseId!!, payMethod)
                .compose(applySchedulers())
                .doOnSubscribe {
                    findViewById<ProgressCard>(R.id.load_card)
                            .loadin(resources.getString(R.string.pay_get_qr))
                }
                .subscribeBy(
                        onNext = {
                            findViewById<ProgressCard>(R.id.load_card).success()
                            if (!it.success()) {
                                // A failed response returns early, so the dialog is not shown and
                                // no result is set.
                                showToast(it.F_responseMsg)
                                return@subscribeBy
                            }
                            if (it.F_data!!.F_qr_code.isEmpty()) {
                                findViewById<ProgressCard>(R.id.load_card)
                                        .failed("拉取二维码失败", 1000)
                            } else {
                                payDialog.run {
                                    payBean = it.F_data!!
                                    method = payMethod
                                    // Closing the dialog without a successful payment opens a
                                    // confirmation: the positive choice finishes the activity and
                                    // the negative one shows the payment dialog again.
                                    setOnDismissListener { _ ->
                                        PayAlertDialog.Builder(this@OrderActivity).run {
                                            message = "订单尚未确认支付,是否退出?"
                                            onPositive = {
                                                finish()
                                            }
                                            onNegative = {
                                                payDialog.show()
                                            }
                                            // The confirmation cannot be dismissed without
                                            // choosing, so the user always either leaves or
                                            // returns to the payment dialog.
                                            cancelable = false
                                            build(R.style.alert_dialog).show()
                                        }
                                    }
                                    show()
                                }
                                setResult(1110)
                            }
                        },
                        onError = {
                            findViewById<ProgressCard>(R.id.load_card)
                                    .failed("拉取二维码失败", 1000)
                            it.printStackTrace()
                        }
                ).addTo(disposables)
    }

    /**
     * Cancels by orderId, sending an empty string when it is null. On success it sets the result
     * and refreshes to show the new status; on a failed response or an error it shows a toast.
     */
    private fun cancel() {
        PayApis.server
                .cancelPay(orderId ?: "")
                .compose(applySchedulers())
                .doOnSubscribe {
                    findViewById<ProgressCard>(R.id.load_card)
                            .loadin(resources.getString(R.string.pay_cancel))
                }
                .doOnEach {
                    // doOnEach runs for every signal, including next, error and completion, so the
                    // progress card is closed whatever the outcome.
                    findViewById<ProgressCard>(R.id.load_card).success()
                }
                .subscribeBy(
                        onNext = {
                            if (it.success()) {
                                setResult(1110)
                                refresh()
                            } else {
                                showToast("订单取消失败")
                            }
                        },
                        onError = {
                            showToast("连接超时")
                        }
                ).addTo(disposables)
    }

    /**
     * A single Toast is reused, so a new message replaces the current text instead of queueing
     * behind it.
     */
    private var toast: Toast? = null
    fun showToast(info: String) {
        if (toast == null) {
            toast = Toast.makeText(this, info, Toast.LENGTH_SHORT)
        } else {
            toast!!.run {
                setText(info)
                duration = Toast.LENGTH_SHORT
            }
        }
        toast!!.show()
    }

    override fun onBackPressed() {
        // Hides any visible toast. With backShow false it goes back at once; otherwise only the
        // dialog's positive choice performs the default back, and the other choice keeps the user
        // on the order.
        toast?.cancel()
        if (!backShow) {
            super.onBackPressed()
        } else {
            PayAlertDialog.Builder(this@OrderActivity).run {
                message = "订单尚未确认支付,是否退出?"
                onPositive = {
                    super.onBackPressed()
                }
                build(R.style.alert_dialog).show()
            }
        }
    }
}
