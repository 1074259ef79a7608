/*
 * Shows the strings in datas as a numbered list, one item_study_report_guide row each, with the
 * 1-based position as index and the string as content. The caller fills datas before RecyclerView
 * binds the rows.
 */
package com.dralatro.live.education.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R

class StudyReportGuideAdapter : RecyclerView.Adapter<StudyReportGuideAdapter.StudyReportGuideViewHolder>() {

    var datas = ArrayList<String>()

    override fun onBindViewHolder(holder: StudyReportGuideViewHolder, position: Int) {
        // Numbering follows the adapter position, so position 0 shows 1.
        holder.index.text = "${position + 1}"
        holder.content.text = datas[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyReportGuideViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_study_report_guide, parent, false)
        return StudyReportGuideViewHolder(view)
    }

    override fun getItemCount() = datas.size

    inner class StudyReportGuideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val index = view.findViewById<View>(R.id.study_report_guide_index) as TextView
        val content = view.findViewById<View>(R.id.study_report_guide_content) as TextView
    }
}
