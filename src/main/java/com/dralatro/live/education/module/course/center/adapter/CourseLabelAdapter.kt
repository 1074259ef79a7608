/*
 * Shows a row of selectable text labels in which at most one is drawn as chosen, with a background
 * drawable and white text, while the rest are black on no background. The chosen label is tracked
 * by both its id and the TextView showing it. On first bind, the item with id 0 becomes the
 * default choice. A click moves the highlight and reports the item to the listener. update swaps
 * in a new list and listener, and every row is rebound.
 */
package com.dralatro.live.education.module.course.center.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.GradeSubjectLabelItem

class CourseLabelAdapter(private val mContext: Context) : RecyclerView.Adapter<CourseLabelAdapter.CourseLabelHolder>() {

    private var labels: ArrayList<GradeSubjectLabelItem> = ArrayList()
    /**
     * TextView currently drawn as chosen; a click resets its look before highlighting the new one.
     */
    private var mLastView: TextView? = null
    private var mListener: CourseLabelListener? = null
    /**
     * Id of the chosen label, where -1 means none chosen yet. Binding compares it so that a
     * recycled holder showing the chosen item gets the highlight back.
     */
    private var mLastId: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseLabelHolder {
        return CourseLabelHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_label_item, parent, false))
    }

    override fun getItemCount(): Int = labels.size

    /**
     * Keeps the caller's list object and leaves the current choice alone, so a new list holding
     * the same id shows that label still highlighted.
     */
    fun update(list: ArrayList<GradeSubjectLabelItem>, listener: CourseLabelListener?) {
        this.labels = list
        mListener = listener
        notifyDataSetChanged()
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: CourseLabelHolder, position: Int) {
        val item: GradeSubjectLabelItem = labels[position]
        // Default choice: with ids [0, 3, 5] and nothing chosen, binding id 0 sets mLastId to 0
        // and highlights it.
        if (mLastView == null && item.id == 0) {
            mLastView = holder.tvLabel
            mLastId = item.id
            with(holder.tvLabel) {
                this.setBackgroundResource(R.drawable.bg_label)
                setTextColor(Color.WHITE)
            }
        } else if (mLastView != null && item.id == mLastId) {
            with(holder.tvLabel) {
                this.setBackgroundResource(R.drawable.bg_label)
                setTextColor(Color.WHITE)
            }
            mLastView = holder.tvLabel
        } else {
            // Holders are reused, so every other row must clear any highlight left from an earlier
            // item.
            with(holder.tvLabel) {
                this.setBackgroundResource(0)
                setTextColor(Color.BLACK)
            }
        }
        with(holder.tvLabel) {
            text = item.name
            // The old highlight is cleared before the new one is set, then id and view are
            // recorded before the listener runs.
            setOnClickListener {
                mLastView?.apply {
                    setBackgroundResource(0)
                    setTextColor(Color.BLACK)
                }
                this.setBackgroundResource(R.drawable.bg_label)
                setTextColor(Color.WHITE)
                mLastId = item.id
                mLastView = holder.tvLabel
                mListener?.onClickLabel(item)
            }
        }

    }


    inner class CourseLabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLabel: TextView = itemView.findViewById(R.id.tv_label)
    }

    interface CourseLabelListener {
        fun onClickLabel(label: GradeSubjectLabelItem)
    }
}
