/*
 * Loads and shows the current user's punch statistics. After the view is inflated, init builds the
 * two dialogs and wires the description button, then updateStatistics requests the figures from
 * PunchApi for Personal.uid. The statistics block is hidden when the request starts and shown
 * again by setPunchStatistics, which fills the count fields on the main thread. When the response
 * sets need_praise, the reward-credit dialog opens before the numbers are filled. init must run
 * before updateStatistics, because the subscriber uses the dialog that init creates.
 */
package com.dralatro.live.education.module.punch.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.appendX
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.extension.concatData
import com.dralatro.live.education.module.punch.api.PunchApi
import com.dralatro.live.education.module.punch.data.PunchStatistics
import com.dralatro.live.education.module.punch.wedget.PunchDescDialog
import com.dralatro.live.education.module.punch.wedget.RewordCreditDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PunchStatisticsFragment:Fragment() {

    val TAG = this.javaClass.simpleName

    private var mDescDialog: PunchDescDialog? = null
    private var mRewordCreditDialog: RewordCreditDialog? = null

    companion object {
        /**
         * Arguments start as an empty Bundle, and nothing in this fragment reads from them.
         */
        fun newInstance() = PunchStatisticsFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_punch_statistics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()

        // This runs after init, so mRewordCreditDialog already exists when a result reaches the
        // subscriber.
        updateStatistics()
    }

    private fun init() {

        mDescDialog = PunchDescDialog.Builder(context!!).build()

        mRewordCreditDialog = RewordCreditDialog.Builder(context!!).build()

        view!!.findViewById<Button>(R.id.btn_punch_desc).setOnClickListener {
            mDescDialog?.show()
        }

    }

    @SuppressLint("CheckResult")
    fun updateStatistics() {
        PunchApi.server.getPunchStatistics(Personal.uid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The block stays hidden if the request fails, because only the success path
                    // calls setPunchStatistics, and the error handler only prints the stack trace.
                    view!!.findViewById<ConstraintLayout>(R.id.rl_statistics).visibility = View.GONE
                }.concatData()
                .autoDispose(this, Lifecycle.Event.ON_DESTROY)
                .subscribe ({
                    if(it.need_praise) {
                        mRewordCreditDialog?.show()
                    }
                    setPunchStatistics(it)
                }, {
                    it.printStackTrace()
                })
    }

    @SuppressLint("SetTextI18n")
    private fun setPunchStatistics(stat: PunchStatistics = PunchStatistics()) {
        // Any exception thrown here, such as view being null after the view is torn down, is
        // printed rather than rethrown.
        try {
            view!!.findViewById<ConstraintLayout>(R.id.rl_statistics).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_count).text = SpannableStringBuilder().apply {
                // Only the joined total gets the size span, 36 with dip set to true, and the
                // exclusive flags keep the span from covering text added next to it.
                appendX(stat.num_joined.toString(), AbsoluteSizeSpan(36, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            view!!.findViewById<TextView>(R.id.tv_punch_success_count).text = stat.num_punched.toString()
            view!!.findViewById<TextView>(R.id.tv_punch_fail_count).text = stat.num_failed.toString()
            // joined but neither punched nor failed
            view!!.findViewById<TextView>(R.id.tv_punch_not_join_count).text = (stat.num_joined - stat.num_punched - stat.num_failed).toString()
            view!!.findViewById<TextView>(R.id.tv_credit).text = stat.score_invested.toString()
            view!!.findViewById<TextView>(R.id.tv_reword_credit).text = stat.score_increased.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



}
