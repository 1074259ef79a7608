/*
 * Shows one numbered cell per AnswerBean, whose label is the 1-based position and whose background
 * and text color depend on the bean's range first, then on correct_status, answer and word_scores.
 * Callers fill the public datas list. getItemCount and onBindViewHolder both read it on demand, so
 * any change to it must be followed by a RecyclerView notify call to show.
 */
package com.dralatro.live.education.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.dorvemex.exerciseanalysis.bean.AnswerBean

import com.dralatro.live.education.R

class LiveAnalyAdapter : RecyclerView.Adapter<LiveAnalyAdapter.ViewHolder>() {
    /**
     * Shared with callers and indexed directly by position, so its size must not change between
     * getItemCount and binding without notifying the adapter.
     */
    var datas = ArrayList<AnswerBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_live_new_analys, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = datas[position]
        // position is passed through only so the cell can show its own number.
        holder?.bind(bean, position)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        constructor(view: View) : super(view)

        fun bind(data: AnswerBean,position: Int) {
            // The label is 1-based, so position 0 shows "1" and position 4 shows "5".
            itemView.findViewById<TextView>(R.id.item_answer_view).text = (position+1).toString()
            // Ranges 1 to 4 each pick a fixed drawable with white text and are checked before
            // correct_status, so a bean with range 2 gets the good style even if correct_status is
            // 1.
            if(data.range == 1){
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setBackgroundResource(R.drawable.bg_live_spoken_ans_prefect)
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setTextColor(Color.WHITE)
            }else if(data.range == 2){
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setBackgroundResource(R.drawable.bg_live_spoken_ans_good)
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setTextColor(Color.WHITE)
            }else if(data.range == 3){
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setBackgroundResource(R.drawable.bg_live_spoken_ans_bad)
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setTextColor(Color.WHITE)
            }else if(data.range == 4){
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setBackgroundResource(R.drawable.bg_live_spoken_ans_empty)
                itemView.findViewById<TextView>(R.id.item_answer_view)?.setTextColor(Color.WHITE)
            }else {
                // This is the only branch whose text is not white. Every branch sets both
                // background and color, so a recycled cell keeps no style from its earlier bean.
                if(data.correct_status==1){
                    itemView.findViewById<TextView>(R.id.item_answer_view)?.setBackgroundResource(R.drawable.bg_live_ans_correct)
                    itemView.findViewById<TextView>(R.id.item_answer_view)?.setTextColor(Color.parseColor("#007fff"))
                }else{
                    // Both conditions must hold for the empty style: answer "" with a non-empty
                    // word_scores list still gets the error drawable.
                    if(data.answer == "" && (data.word_scores == null || data.word_scores.size <= 0)){
                        itemView.findViewById<TextView>(R.id.item_answer_view)?.setBackgroundResource(R.drawable.bg_live_ans_empty)
                        itemView.findViewById<TextView>(R.id.item_answer_view)?.setTextColor(Color.WHITE)
                    }else{
                        itemView.findViewById<TextView>(R.id.item_answer_view)?.setBackgroundResource(R.drawable.bg_live_ans_errort)
                        itemView.findViewById<TextView>(R.id.item_answer_view)?.setTextColor(Color.WHITE)
                    }
                }
            }
        }

    }
}
