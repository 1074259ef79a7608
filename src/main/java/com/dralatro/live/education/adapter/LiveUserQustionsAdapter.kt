/*
 * Shows one numbered badge per question in a RecyclerView. datas holds a status code for each
 * question, and the badge shows the 1-based question number. The code picks the badge background:
 * -1 and 4 give the error drawable, 0 and 1 the correct one, 2 good and 3 middle.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import kotlinx.android.synthetic.main.item_live_user_question.view.*
import org.jetbrains.anko.backgroundResource
import java.util.ArrayList

class LiveUserQustionsAdapter(val context: Context) : RecyclerView.Adapter<LiveUserQustionsAdapter.ViewHolder>() {
    /**
     * One status code per question, in display order.
     */
    var datas = ArrayList<Int>()
    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The badge number is position + 1, so the first item shows 1.
        holder.bind(datas[position], position + 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with no parent, so the row gets no layout params from the RecyclerView.
        val view = View.inflate(parent.context, R.layout.item_live_user_question, null)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(index: Int, pos: Int) {
            itemView.index.text = pos.toString()
            // Codes outside -1..4 match no branch, leaving the background as it was.
            when (index) {
                -1 -> {
                    itemView.index.backgroundResource = R.drawable.bg_question_error
                }
                0 -> {
                    itemView.index.backgroundResource = R.drawable.bg_question_correct
                }
                1 -> {
                    itemView.index.backgroundResource = R.drawable.bg_question_correct
                }
                2 -> {
                    itemView.index.backgroundResource = R.drawable.bg_question_good
                }
                3 -> {
                    itemView.index.backgroundResource = R.drawable.bg_question_middle
                }
                4 -> {
                    itemView.index.backgroundResource = R.drawable.bg_question_error
                }
            }

        }

    }
}
