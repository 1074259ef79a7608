/*
 * Shows a list of strings in a RecyclerView, one row per string, with a numbered dot beside each
 * text when the list holds two or more items. Callers hand over the data through update, which
 * also picks the dot colour scheme and redraws every row. A one-item list shows only its text,
 * with the dot hidden.
 */
package com.dralatro.live.education.module.course.introduction.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R

import java.util.ArrayList

class CourseIntroAdapter(private val mContext: Context?) :
    RecyclerView.Adapter<CourseIntroAdapter.RewardHolder>() {
    private var mList = ArrayList<String>()
    private var mType = TYPE_COURSE_INTRO

    companion object {
        val TYPE_COURSE_INTRO = 1
        val TYPE_TEACH_DEST = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_course_intro, parent, false)
        return RewardHolder(view)
    }

    /**
     * Keeps the passed list itself rather than a copy. With no arguments it clears the rows and
     * resets to the blue course-intro style.
     */
    fun update(list: ArrayList<String> = ArrayList(), type: Int = TYPE_COURSE_INTRO) {
        mList = list
        mType = type
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RewardHolder, position: Int) {
        val s = mList[position]
        holder.tv_reward_item.text = s
        holder.tv_dot.text = (position + 1).toString()
        // For a list of 3, the rows show dots 1, 2 and 3. For a list of 1, the row shows text
        // only.
        if (mList.size > 1) {
            // Visibility is set in both branches because holders are recycled, and a holder hidden
            // for a single-item list must show its dot again.
            holder.tv_dot.visibility = View.VISIBLE
            holder.tv_dot.text=(position + 1).toString()
            // A type other than the two constants leaves the dot with whatever background the
            // layout or a recycled holder already had.
            when (mType) {
                TYPE_COURSE_INTRO ->
                    holder.tv_dot.setBackgroundResource(R.drawable.ic_blue_dot)
                TYPE_TEACH_DEST ->
                    holder.tv_dot.setBackgroundResource(R.drawable.ic_orange_dot)
            }
        } else {
            holder.tv_dot.visibility=View.GONE
        }
    }

    inner class RewardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_reward_item: TextView = itemView.findViewById(R.id.tv_reward_item)
        var tv_dot: TextView = itemView.findViewById(R.id.tv_dot)
    }
}
