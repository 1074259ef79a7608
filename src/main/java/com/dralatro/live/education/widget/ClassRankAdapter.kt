/*
 * Shows class rankings in a RecyclerView. uppdate replaces the backing list with entries sorted
 * ascending by order and redraws every row. Each row is inflated from item_class_rank and filled
 * by ClassRankHolder.bind with the entry at its position.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.data.ExamClassRank

class ClassRankAdapter(
    val context: Context
) : RecyclerView.Adapter<ClassRankHolder>() {

    val classRank = ArrayList<ExamClassRank>()

    override fun getItemCount(): Int {
        return classRank.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassRankHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_class_rank, parent, false)
        return ClassRankHolder(view)
    }

    override fun onBindViewHolder(holder: ClassRankHolder, position: Int) {
        val data = classRank[position]
        holder.bind(data)
    }

    fun uppdate(classRank: Array<ExamClassRank>) {
        this.classRank.clear()
        if (classRank.size > 1) {
            // sortBy sorts the caller's array in place, so the array passed in is reordered too;
            // empty and one-element arrays skip the sort.
            classRank.sortBy {
                it.order
            }
        }
        this.classRank.addAll(classRank)
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

}
