/*
 * Binds each string in the public list to the single text view of one RecyclerView row inflated
 * from the teacher reward layout.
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

class TeacherRewardAdapter(private val mContext: Context?) :
    RecyclerView.Adapter<TeacherRewardAdapter.RewardHolder>() {
    /**
     * Assigning or changing this list does not notify the adapter, so callers must call a notify
     * method afterwards for the rows to update.
     */
    var list = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_teacher_reward, parent, false)
        return RewardHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RewardHolder, position: Int) {
        val s = list[position]
        holder.tv_reward_item.text = s
    }

    inner class RewardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_reward_item: TextView = itemView.findViewById(R.id.tv_reward_item)

    }
}
