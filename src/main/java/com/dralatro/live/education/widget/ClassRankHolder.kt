/*
 * Fills one rank row from an ExamClassRank: the class name, correct_rate with a percent sign, and
 * a level icon that appears only for the entry whose order is 0. Views are looked up on each bind
 * rather than cached.
 */
package com.dralatro.live.education.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.data.ExamClassRank

class ClassRankHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(classRank: ExamClassRank) {
        itemView.findViewById<TextView>(R.id.class_name).text =
            classRank.class_name
        itemView.findViewById<TextView>(R.id.class_percent).text = "${classRank.correct_rate}%"
        // Both branches set visibility because a recycled row keeps the previous row's state;
        // without the VISIBLE branch, the icon could stay hidden.
        if (classRank.order != 0) {
            itemView.findViewById<ImageView>(R.id.class_level_rank).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.class_level_rank).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.class_level_rank)
                .setImageResource(R.drawable.icon_level_1)
        }
    }
}
