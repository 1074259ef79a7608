/*
 * Shows medals as rows with an icon and a name, and opens a MedalDialog for the tapped medal. The
 * dialog reports state changes back through this adapter, which forwards them to the listener
 * given to update. A touch listener stores the raw screen position of each press in shared fields
 * before the click fires, so the dialog receives the coordinates of the tap that opened it.
 */
package com.dralatro.live.education.module.medal.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.module.medal.data.MedalBean
import com.dralatro.live.education.module.medal.widget.MedalDialog
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.setOnclickAnimation
import com.squareup.picasso.Picasso

class MedalAdapter(private val mContext: Context) :
        RecyclerView.Adapter<MedalAdapter.AssignmentHolder>(), MedalDialog.MedalDialogListener {

    private var medals = ArrayList<MedalBean>()

    private var mListener: MedalAdapterListener? = null

    /**
     * Built with this adapter as its listener. Each onCreateViewHolder replaces it, and all rows
     * use the latest one.
     */
    private var mMedalDialog: MedalDialog? = null

    /**
     * Shared by every row: the last press anywhere overwrites them, and they stay 0 until the
     * first touch.
     */
    private var x: Float= 0.toFloat()
    private var y: Float= 0.toFloat()

    interface MedalAdapterListener {
        fun onMedalStateChange()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentHolder {
        mMedalDialog = MedalDialog.Builder(mContext, this).build()
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.adapter_medal, parent, false)
        return AssignmentHolder(inflate)
    }

    override fun getItemCount(): Int {
        return medals.size
    }

    /**
     * Sets the list and the listener together; before the first call, state changes from the
     * dialog reach no listener.
     */
    fun update(list: ArrayList<MedalBean>, listener: MedalAdapterListener) {
        this.medals = list
        this.mListener = listener
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBindViewHolder(holder: AssignmentHolder, position: Int) {
        val bean = medals[position]
        holder.tvName.text = bean.name
        if (bean.icon_url.isNotEmpty()) {
            Picasso.with(mContext).load(bean.icon_url).into(holder.ivMedal)
        } else {
            Picasso.with(mContext).cancelRequest(holder.ivMedal)
            holder.ivMedal.setImageResource(R.drawable.ic_reward2_badge)
        }

        holder.ivMedal.setOnclickAnimation(true)
        holder.ivMedal.setOnClickListener {
            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            mMedalDialog?.showDialog(bean, x, y)
        }

        // remember the touch position so the dialog can open from it
        holder.ivMedal.setOnTouchListener { _, event ->
            x = event.rawX
            y = event.rawY
            // Returning false leaves the event unconsumed, so the click listener still runs.
            false
        }
    }

    /**
     * Called by the dialog, and forwarded only if update has set a listener.
     */
    override fun onMedalStateChange() {
        this.mListener?.onMedalStateChange()
    }

    inner class AssignmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivMedal: ImageView = itemView.findViewById(R.id.iv_medal)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
    }
}
