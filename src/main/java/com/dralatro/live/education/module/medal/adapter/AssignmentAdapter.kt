/*
 * Shows a list of medal tasks, each with its icon, its name plus level suffix, its description and
 * its progress, and lets the user claim a finished one. The owner passes a list in through notify,
 * and onBindViewHolder fills each row and chooses between the claim button and the in-progress
 * button. Tapping claim calls requestReceiveMedal. It sends the request off the main thread and
 * shows the row's spinner while it runs. On a success code it opens the shared ReceiveMedalDialog,
 * tells the listener and logs a statistics event.
 */
package com.dralatro.live.education.module.medal.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.medal.MedalUtils
import com.dralatro.live.education.module.medal.api.MedalApi
import com.dralatro.live.education.module.medal.data.MedalBean
import com.dralatro.live.education.module.medal.widget.ReceiveMedalDialog
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.util.Operation
import com.dralatro.utils.ToastUtil
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class AssignmentAdapter(private val mContext: Context, private val listener: AssignmentAdapterListener? = null) :
        RecyclerView.Adapter<AssignmentAdapter.AssignmentHolder>() {

    /**
     * The adapter keeps the caller's list by reference, not as a copy, so later changes made by
     * the caller show only after another notify.
     */
    private var medats = ArrayList<MedalBean>()

    /**
     * One dialog serves all rows. Every onCreateViewHolder builds a new one and overwrites this
     * field, so claims use the most recently built dialog.
     */
    private var mReceiveMedalDialog: ReceiveMedalDialog? = null

    interface AssignmentAdapterListener {
        /**
         * Called only after a claim succeeds, right after the dialog is shown.
         */
        fun onReceivedMedal()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentHolder {
        mReceiveMedalDialog = ReceiveMedalDialog.Builder(mContext).build()

        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.adapter_medal_assignment, parent, false)
        return AssignmentHolder(inflate)
    }

    /**
     * Swaps in the new list and redraws every row; with an empty list no rows are shown.
     */
    fun notify(medats: ArrayList<MedalBean>) {
        this.medats = medats
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return medats.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AssignmentHolder, position: Int) {
        val bean = medats[position]
        holder.tvDescription.text = bean.description
        holder.tvName.text = bean.name + MedalUtils.checkLevel(bean.level)
        // With an empty icon_url no load runs, and the view shows the default badge again.
        if (bean.icon_url.isNotEmpty()) {
            Picasso.with(mContext).load(bean.icon_url).into(holder.ivMedal)
        } else {
            Picasso.with(mContext).cancelRequest(holder.ivMedal)
            holder.ivMedal.setImageResource(R.drawable.ic_reward2_badge)
        }

        // Rows where Operation.operate returns true for actual_value, expect_value and operator
        // show the claim button, and all other rows show the in-progress button. INVISIBLE rather
        // than GONE keeps the space of the hidden button.
        if (Operation.operate(bean.actual_value, bean.expect_value, bean.operator)) {
            holder.btnAssignmentDoing.visibility = View.INVISIBLE
            holder.btnReceiveMedal.visibility = View.VISIBLE
        } else {
            holder.btnReceiveMedal.visibility = View.INVISIBLE
            holder.btnAssignmentDoing.visibility = View.VISIBLE
        }

        // Both values go through toInt, so for example actual 3 and expect 5 give the text 已完成 3/5
        // and a bar at 3 of max 5.
        holder.tvProgress.text = "已完成 " + bean.actual_value.toInt() + "/" + bean.expect_value.toInt()
        holder.progress.max = bean.expect_value.toInt()
        holder.progress.progress = bean.actual_value.toInt()

        // The complete drawable is used only on exact equality, so actual 6 with expect 5 keeps
        // the in-progress drawable. Both branches set a drawable because holders are reused.
        if (bean.actual_value != bean.expect_value) {
            holder.progress.progressDrawable = mContext.resources.getDrawable(R.drawable.bg_progress_medal_statistics)
        } else {
            holder.progress.progressDrawable = mContext.resources.getDrawable(R.drawable.bg_progress_medal_complete)
        }

        holder.btnReceiveMedal.setOnclickAnimation(true)
        // The listener is set again on each bind, so a reused holder claims the bean it now shows.
        holder.btnReceiveMedal.setOnClickListener {
            // A visible spinner means a claim for this row is still running, so no second request
            // is sent.
            if (holder.viewReceiveLoading.visibility == View.VISIBLE) {
                return@setOnClickListener
            }

            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            requestReceiveMedal(bean, holder)
        }
    }

    @SuppressLint("CheckResult")
    private fun requestReceiveMedal(bean: MedalBean, holder: AssignmentHolder) {
        // Network work runs on the io scheduler and the callbacks run on the main thread, since
        // both callbacks touch views. doOnSubscribe runs on the thread that subscribes, here the
        // click handler, so the spinner appears at once.
        MedalApi.server.requestReceiveMedal(Personal.uid, bean.medal_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    holder.viewReceiveLoading.visibility = View.VISIBLE
                }
                .subscribe({
                    holder.viewReceiveLoading.visibility = View.GONE
                    // A reply that arrives with a failure code shows its msg as a toast, and no
                    // listener call or statistics event is made.
                    if (ApiUtils.success(it.code)) {
                        mReceiveMedalDialog?.showDialog(bean)
                        listener?.onReceivedMedal()
                        ClientStatisticsManager.onEvent(mContext, JSONObject().apply {
                            put(Key.PAGE_NAME, Page.FIND)
                            put(Key.EVEBT_ID, "领取勋章")
                            put(Key.EVEBT_LABEL, "领取勋章")
                        }, JSONObject().apply {
                            put(Key.MEDAL_ID, bean.medal_id)
                            put(Key.MEDAL_NAME, bean.name)
                            put(Key.MEDAL_LEVEL, bean.level)
                        })
                    } else {
                        ToastUtil.showToast(mContext, it.msg)
                    }
                }, {
                    // On a transport error the spinner is hidden and the stack trace is printed;
                    // the user sees no message.
                    holder.viewReceiveLoading.visibility = View.GONE
                    it.printStackTrace()
                })
    }

    /**
     * Looks up each child view once when the row is inflated, so binding does no findViewById.
     */
    inner class AssignmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivMedal: ImageView = itemView.findViewById(R.id.iv_medal)
        var tvDescription: TextView = itemView.findViewById(R.id.tv_description)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var btnReceiveMedal: TextView = itemView.findViewById(R.id.btn_receive_medal)
        var btnAssignmentDoing: TextView = itemView.findViewById(R.id.btn_assignment_doing)
        var progress: ProgressBar = itemView.findViewById(R.id.progress)
        var tvProgress: TextView = itemView.findViewById(R.id.tv_progress)
        var viewReceiveLoading: ProgressBar = itemView.findViewById(R.id.view_receive_loading)

    }
}
