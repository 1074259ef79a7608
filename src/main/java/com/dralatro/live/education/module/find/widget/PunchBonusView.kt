/*
 * Shows the punch-in bonus pool as a row of digit images and the maximum credit a user can share,
 * and opens PunchActivity from its button. refresh() requests the bonus for Personal.uid. On
 * success the pool total goes to setBounsPool, which hides every digit slot and then fills slots
 * from the units digit upward. showNumberPosition reveals the slot for a given position, and
 * showNumberBackground picks the image for one character.
 */
package com.dralatro.live.education.module.find.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.controller.PunchActivity
import com.dralatro.live.education.util.isFastDoubleClick

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_punch_statistics.view.*

class PunchBonusView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    init {
        inflate(context, R.layout.layout_punch_statistics, this)

        btn_punch.setOnClickListener {
            // isFastDoubleClick filters repeated taps, so a quick double tap opens PunchActivity
            // only once.
            if(!isFastDoubleClick()) {
                if(context != null) {
                    context.startActivity(Intent(context, PunchActivity::class.java))
                }
            }
        }
    }

    fun refresh() {
        requestPunchBonus()
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestPunchBonus() {
        // The subscription result is not stored, so nothing cancels it when the view goes away.
        PunchApi.server.requestPunchBonus(Personal.uid).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .concatData().subscribe(Consumer {
                setBounsPool(it.score_total.toString())
                tv_credit_max.text = "最多可以瓜分 ${it.score_reward} 学分"
            }, Consumer {
                // On failure the pool shows this fixed literal instead of server data, and the
                // credit label keeps its earlier text.
                setBounsPool("682460")
                it.printStackTrace()
            })
    }

    // A null or empty string leaves the digit images unchanged. Any other string clears all nine
    // images before drawing, so a shorter number never leaves stale digits behind.
    private fun setBounsPool(bounsPoolText: String?) {
        bounsPoolText?.let { pool ->
            if(pool.isNotEmpty()) {
                listOf(iv_number_1, iv_number_2, iv_number_3, iv_number_4, iv_number_5, iv_number_6, iv_number_7,
                    iv_number_dot_1, iv_number_dot_2).forEach { it.visibility = View.GONE }
                // 从个位开始逐位显示
                val text = pool.reversed().toString()
                // i indexes the reversed text and j the display slot. They move together, so slot
                // 0 always holds the units digit.
                var i = 0; var j = 0
                while (i < text.length) {
                    val digit = text[i]
                    // Worked example: "12345" reverses to "54321". Slots 0 to 4 then get 5, 4, 3,
                    // 2 and 1, and slot 3 also turns on the first dot.
                    showNumberPosition(j).setBackgroundResource(showNumberBackground(digit.toString()))
                    i ++; j++
                }
            }
        }
    }

    // Slots 3 and 6 also reveal a dot image, so a dot appears before the fourth and the seventh
    // digit counted from the units place.
    private fun showNumberPosition(location: Int): ImageView {
        return when(location) {
            0 -> { iv_number_1.visibility = View.VISIBLE; iv_number_1 }
            1 -> { iv_number_2.visibility = View.VISIBLE; iv_number_2 }
            2 -> { iv_number_3.visibility = View.VISIBLE; iv_number_3 }
            3 -> { iv_number_dot_1.visibility = View.VISIBLE; iv_number_dot_1.setBackgroundResource(showNumberBackground(".")); iv_number_4.visibility = View.VISIBLE; iv_number_4 }
            4 -> { iv_number_5.visibility = View.VISIBLE; iv_number_5 }
            5 -> { iv_number_6.visibility = View.VISIBLE; iv_number_6 }
            6 -> { iv_number_dot_2.visibility = View.VISIBLE; iv_number_dot_2.setBackgroundResource(showNumberBackground(".")); iv_number_7.visibility = View.VISIBLE; iv_number_7 }
            else -> iv_number_1
        }
    }

    // Any string other than a single digit 0 to 9 maps to the dot image; this is how the "."
    // separators get their picture.
    private fun showNumberBackground(number: String) : Int {
        return when(number) {
            "0" -> R.drawable.ic_number_0
            "1" -> R.drawable.ic_number_1
            "2" -> R.drawable.ic_number_2
            "3" -> R.drawable.ic_number_3
            "4" -> R.drawable.ic_number_4
            "5" -> R.drawable.ic_number_5
            "6" -> R.drawable.ic_number_6
            "7" -> R.drawable.ic_number_7
            "8" -> R.drawable.ic_number_8
            "9" -> R.drawable.ic_number_9
            else -> R.drawable.ic_number_dot
        }
    }
}
