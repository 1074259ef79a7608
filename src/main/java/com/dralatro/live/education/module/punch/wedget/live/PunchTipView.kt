/*
 * Shows the punch prompt, either as a waiting message or as an animated punch button with a
 * running countdown. init stores the bean and listener, show picks the state and hide stops the
 * animation and countdown. Clicks and countdown expiry are forwarded to the listener, so the owner
 * decides what follows a punch or a timeout.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralatro.live.education.R
import com.dralatro.live.education.module.punch.data.PunchInfoBean
import com.dralatro.live.education.util.DelayClick

class PunchTipView(context: Context?, attributeSet: AttributeSet?): RelativeLayout(context, attributeSet),
    CountdownView.CountdownListener {

    /**
     * Set by init; show with VIEW_PUNCH_START reads its end times, so it must come after init.
     */
    private lateinit var data: PunchInfoBean

    private var listener: CountdownListener? = null

    init {
        inflate(context, R.layout.layout_punch_tip_view, this)
        findViewById<CountdownView>(R.id.tv_countdown_tip).listener = this
        // Throttled by the 500 ms DelayClick check; the countdown is released before the listener
        // is told of the click.
        findViewById<ImageButton>(R.id.btn_punch).setOnClickListener {
            if (DelayClick.canClickByTime(DelayClick.DELAY_500MS)) {
                findViewById<CountdownView>(R.id.tv_countdown_tip).release()
                listener?.onClickPunch()
            }
        }
    }

    fun init(data: PunchInfoBean, listener: CountdownListener?) {
        this.data = data
        this.listener = listener
    }

    fun show(status: Int) {
        visibility = VISIBLE
        if (status == ViewStatus.VIEW_PUNCH_WAIT) {
            onShowPunchWait()
        } else if (status == ViewStatus.VIEW_PUNCH_START) {
            onShowPunch()
        }
    }

    /**
     * The waiting state hides both the button and the countdown and starts no countdown.
     */
    private fun onShowPunchWait() {
        findViewById<TextView>(R.id.tv_punch_wait).visibility = VISIBLE
        findViewById<ImageButton>(R.id.btn_punch).visibility = GONE
        findViewById<CountdownView>(R.id.tv_countdown_tip).visibility = GONE
    }

    private fun onShowPunch() {
        findViewById<TextView>(R.id.tv_punch_wait).visibility = GONE
        findViewById<CountdownView>(R.id.tv_countdown_tip).visibility = VISIBLE
        val btnPunch = findViewById<ImageButton>(R.id.btn_punch)
        (btnPunch.drawable as? AnimationDrawable)?.start()
        btnPunch.visibility = VISIBLE
        findViewById<CountdownView>(R.id.tv_countdown_tip).startCountdowm(data.end_time_unix, data.end_time)
    }

    fun hide() {
        visibility = GONE
        (findViewById<ImageButton>(R.id.btn_punch).drawable as? AnimationDrawable)?.stop()
        findViewById<CountdownView>(R.id.tv_countdown_tip).release()
    }

    /**
     * Expiry goes straight to the owner; this view neither hides itself nor changes its state.
     */
    override fun onTimeUp() {
        listener?.onPunchTimeUp()
    }

    interface CountdownListener {

        fun onClickPunch()

        fun onPunchTimeUp()

    }

}
