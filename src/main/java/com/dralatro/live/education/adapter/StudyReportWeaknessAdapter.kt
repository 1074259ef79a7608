/*
 * Shows the strings in datas as a numbered list, one item_study_report_weakness row each. The
 * 1-based row number is drawn as up to three digit images rather than text. onBindViewHolder
 * splits the number into digits and looks each one up in imgs.
 */
package com.dralatro.live.education.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R

class StudyReportWeaknessAdapter : RecyclerView.Adapter<StudyReportWeaknessAdapter.StudyReportWeaknessViewHolder>() {

    /**
     * The array position is the digit drawn, so the order must stay 0 to 9.
     */
    var imgs = arrayOf(
            R.drawable.num_00,
            R.drawable.num_01,
            R.drawable.num_02,
            R.drawable.num_03,
            R.drawable.num_04,
            R.drawable.num_05,
            R.drawable.num_06,
            R.drawable.num_07,
            R.drawable.num_08,
            R.drawable.num_09
    )
    var datas = ArrayList<String>()

    override fun onBindViewHolder(holder: StudyReportWeaknessViewHolder, position: Int) {
        holder.wContent.text = datas[position]
        // show the 1-based item number digit by digit as images
        var index = position + 1
        // For position 122, the number is 123: wNum100 shows 3 and 12 is left, wNum10 shows 2 and
        // 1 is left, and wNum shows 1. For 45, wNum100 is cleared, wNum10 shows 5 and wNum shows
        // 4. Unused slots are cleared so reused holders drop old digits. From 1000 on, the value
        // left for wNum exceeds 9 and the lookup throws.
        if (index >= 100) {
            holder.wNum100.setImageResource(imgs[index % 10])
            index /= 10
        } else {
            holder.wNum100.setImageDrawable(null)
        }
        if (index >= 10) {
            holder.wNum10.setImageResource(imgs[index % 10])
            index /= 10
        } else {
            holder.wNum10.setImageDrawable(null)
        }
        holder.wNum.setImageResource(imgs[index])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyReportWeaknessViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_study_report_weakness, parent, false)
        return StudyReportWeaknessViewHolder(view)
    }

    override fun getItemCount() = datas.size

    inner class StudyReportWeaknessViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var wContent = view.findViewById<View>(R.id.weakness_title) as TextView
        var wNum10 = view.findViewById<View>(R.id.weakness_num10) as ImageView
        var wNum100 = view.findViewById<View>(R.id.weakness_num100) as ImageView
        var wNum = view.findViewById<View>(R.id.weakness_num) as ImageView
    }
}
