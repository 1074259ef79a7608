/*
 * Lists ClassLeaderBoard rows as plain text, writing order, class_name and correct_rate into three
 * TextViews of item_live_class_rank. Callers set datas, and binding reads it by position with no
 * per-row styling.
 */
package com.dralatro.live.education.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.ClassLeaderBoard

class LiveClassRankAdapter : RecyclerView.Adapter<LiveClassRankAdapter.ViewHolder>() {
    var datas = ArrayList<ClassLeaderBoard>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_live_class_rank, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = datas[position]
        holder?.bind(bean)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        constructor(view: View) : super(view)

        fun bind(classLeaderBoard: ClassLeaderBoard) {
            // order is shown as its bare number, with no image for the top places.
            itemView.findViewById<TextView>(R.id.order).text = classLeaderBoard.order.toString()
            itemView.findViewById<TextView>(R.id.class_name).text = classLeaderBoard.class_name
            // correct_rate goes in as given, with no "%" appended.
            itemView.findViewById<TextView>(R.id.correct_rate).text = classLeaderBoard.correct_rate
        }

    }
}
