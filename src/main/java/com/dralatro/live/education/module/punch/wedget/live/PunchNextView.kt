/*
 * Lets the user choose a credit amount and sign up for the next punch. The view listens to its
 * three radio buttons itself. Each check stores that button's numeric tag in mRadioCredit and
 * clears one of the two radio groups. init writes the next punch time into tv_punch_time, and the
 * sign-up button hands the stored credit to the listener.
 */
package com.dralatro.live.education.module.punch.wedget.live

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.module.punch.data.PunchInfoBean

class PunchNextView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs),
        CompoundButton.OnCheckedChangeListener {

    interface PunchNextListener {
        fun onClickPunchNext(credit: Int)
    }

    private lateinit var data: PunchInfoBean
    private var listener: PunchNextListener? = null

    fun init(data: PunchInfoBean, listener: PunchNextListener?) {
        this.data = data
        this.listener = listener

        findViewById<TextView>(R.id.tv_punch_time).apply {
            text = data.next_time
        }
    }

    /**
     * Declared above the init block, so it is already 10 when that block runs. This matches
     * radio_10 being checked there, and it is the value sent if the user never changes the choice.
     */
    private var mRadioCredit: Int = 10 // 学分单选项

    init {
        View.inflate(context, R.layout.layout_punch_next, this)
        // Checked before any listener is attached, so onCheckedChanged does not run for it and
        // mRadioCredit keeps its initial value.
        findViewById<RadioButton>(R.id.radio_10).isChecked = true
        findViewById<RadioButton>(R.id.radio_10).apply {
            this.setOnCheckedChangeListener(this@PunchNextView)
        }
        findViewById<RadioButton>(R.id.radio_20).apply {
            this.setOnCheckedChangeListener(this@PunchNextView)
        }
        findViewById<RadioButton>(R.id.radio_30).apply {
            this.setOnCheckedChangeListener(this@PunchNextView)
        }
        findViewById<Button>(R.id.btn_sign_up_next).apply {
            setOnClickListener {
                // Sends whatever credit was stored last. Unlike the other punch views, this click
                // has no DelayClick check.
                listener?.onClickPunchNext(mRadioCredit)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecked events, including those that clearCheck fires below, are ignored. The credit
        // is parsed from the button's tag, so a tag that is not an integer string throws
        // NumberFormatException. radio_10 and radio_20 clear rg_credit2, while radio_30 clears
        // rg_credit.
        if (isChecked) {
            if (buttonView == findViewById<RadioButton>(R.id.radio_10)) {
                mRadioCredit = Integer.parseInt(findViewById<RadioButton>(R.id.radio_10).tag.toString())
                findViewById<RadioGroup>(R.id.rg_credit2).clearCheck()
            } else if(buttonView == findViewById<RadioButton>(R.id.radio_20)) {
                mRadioCredit = Integer.parseInt(findViewById<RadioButton>(R.id.radio_20).tag.toString())
                findViewById<RadioGroup>(R.id.rg_credit2).clearCheck()
            } else if(buttonView == findViewById<RadioButton>(R.id.radio_30)) {
                mRadioCredit = Integer.parseInt(findViewById<RadioButton>(R.id.radio_30).tag.toString())
                findViewById<RadioGroup>(R.id.rg_credit).clearCheck()
            }
        }
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

}
