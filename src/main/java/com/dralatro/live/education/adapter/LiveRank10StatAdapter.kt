/*
 * Feeds a RecyclerView with leaderboard rows from the mutable datas list. Each bound row gets its
 * order, name, elapsed time and class name, plus a last column chosen by type. Rows alternate
 * between a light grey and white background by position. Because bind reads datas and type when
 * each row is drawn, changing them only affects rows bound after the adapter is notified.
 */
package com.dralatro.live.education.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.data.StudentLeaderBoard
import kotlinx.android.synthetic.main.item_live_stat__rank10.view.*
import org.jetbrains.anko.backgroundColor
import java.util.ArrayList

class LiveRank10StatAdapter : RecyclerView.Adapter<LiveRank10StatAdapter.ViewHolder>() {
    var datas = ArrayList<StudentLeaderBoard>()

    /**
     * The default of 100 shows the correct-rate percentage; only 101 switches the last column to
     * score.
     */
    var type:Int = 100

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated against the parent without attaching it, so it gets the parent's
        // layout params and RecyclerView adds it itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_stat__rank10, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(datas[position], position)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(studentLeaderBoard: StudentLeaderBoard, position: Int) {
            itemView.rank10.text = studentLeaderBoard.order.toString()
            itemView.name10.text = studentLeaderBoard.name
            itemView.use_time10.text = studentLeaderBoard.elapsed_time
            itemView.from_group10.text = studentLeaderBoard.class_name
            // type 101 shows the score, any other type the correct rate
            itemView.correct_rate10.text = if (type == 101)  studentLeaderBoard.score.toString() else "${studentLeaderBoard.correct_rate}%"

            // Position 0, 2, 4… get grey and odd positions white. Both branches set a colour so a
            // recycled row never keeps the other one.
            if (position % 2 == 0) {
                itemView.backgroundColor = Color.parseColor("#f7f8f9")
            } else {
                itemView.backgroundColor = Color.WHITE
            }
        }

    }
}
