/*
 * Binds each StudyReportBean.FStatisticListBean in datas to a row inflated from
 * layout_study_report. Each row shows an icon, a title, a leading line and a MyProgressView that
 * compares the entry's own and average percentages. The caller fills datas, and RecyclerView then
 * creates holders and binds the entry at each position.
 */
package com.dralatro.live.education.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.StudyReportBean
import com.dralatro.live.education.widget.MyProgressView

class StudyReportClasscaseAdapter : RecyclerView.Adapter<StudyReportClasscaseAdapter.StudyReportClasscaseViewHolder>() {

    /**
     * f_icon_type indexes this array, so types 1 to 3 pick a drawable. Type 0 passes resource 0,
     * which setBackgroundResource takes as removing the background. Any other value throws an
     * index error.
     */
    var icons = arrayOf(0, R.drawable.study01, R.drawable.study02, R.drawable.study03)
    var string_array = arrayOf("How", "Are", "You")
    var datas = ArrayList<StudyReportBean.FStatisticListBean>()

    override fun onBindViewHolder(holder: StudyReportClasscaseViewHolder, position: Int) {
        val bean = datas[position]
        holder.classcaseIcon.setBackgroundResource(icons[bean.f_icon_type])
        holder.classcaseTitle.text = bean.f_title
        holder.classcaseleadding.text = bean.f_leading

        // Caps both percentages at 1 by writing back into the bean, so the stored entry stays
        // capped: 1.4 becomes 1. Negative values pass through unchanged.
        if (bean.f_my_percent > 1){
            bean.f_my_percent = 1f
        }
        if (bean.f_avg_percent > 1){
            bean.f_avg_percent = 1f
        }
        holder.myProgressView.setDatas(
                bean.f_my_percent,
                bean.f_avg_percent,
                bean.f_my_tip,
                bean.f_avg_tip)

        // Both branches are needed because holders are reused. Without the else branch, a row
        // bound after one with f_attendance other than 1 would keep the leading line and myText
        // hidden. If myText is null, only the leading line changes.
        if (bean.f_attendance!=1){
            holder.apply {
                classcaseleadding.visibility = View.GONE
                myProgressView.myText?.visibility = View.GONE
            }
        } else {
            holder.apply {
                classcaseleadding.visibility = View.VISIBLE
                myProgressView.myText?.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount() = datas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudyReportClasscaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_study_report, parent, false)
        return StudyReportClasscaseViewHolder(view)
    }

    inner class StudyReportClasscaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup is cast with as, so a missing id or a different view type throws when the
         * holder is built.
         */
        var classcaseIcon = view.findViewById<View>(R.id.classcase_icon) as ImageView
        var classcaseTitle = view.findViewById<View>(R.id.classcase_title) as TextView
        var classcaseleadding = view.findViewById<View>(R.id.classcase_leadding) as TextView
        var myProgressView = view.findViewById<View>(R.id.myProgress_view) as MyProgressView
    }
}
