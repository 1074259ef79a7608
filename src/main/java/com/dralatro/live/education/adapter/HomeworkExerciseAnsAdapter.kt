/*
 * Shows one numbered badge per homework answer in a RecyclerView and styles each badge from its
 * bean's integer status. onBindViewHolder looks up the bean at the bound position and picks a
 * background drawable and text color for that status. It also wires a click on the whole row to
 * the optional OnItemClickListener. The caller owns the datas list and the listener. The adapter
 * only reads them when binding.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.HomeworkExerciseAnsBean

import org.jetbrains.anko.textColor

class HomeworkExerciseAnsAdapter(val context: Context) : RecyclerView.Adapter<HomeworkExerciseAnsAdapter.HomeworkExerciseHolder>() {

    /**
     * Codes compared with HomeworkExerciseAnsBean.status when binding. Each *_SEL code is its base
     * code plus one, for example 0x100 and 0x101. Each SEL branch pairs its own drawable with
     * white text. Each base branch pairs a drawable with a color resource.
     */
    val NULL_STATE: Int = 0x100
    val NULL_STATE_SEL: Int = NULL_STATE + 0x1
    val SELED_STATE: Int = 0x102
    val SELED_STATE_SEL = SELED_STATE + 0x1
    val SUCC_STATE = 0x104
    val SUCC_STATE_SEL = SUCC_STATE + 0x1
    val ERROR_STATE = 0x106
    val ERROR_STATE_SEL = ERROR_STATE + 0x1
    val GOOD_STATE = 0x108
    val GOOD_STATE_SEL = GOOD_STATE + 0x1
    val NOTBAD_STATE = 0x1010
    val NOTBAD_STATE_SEL = NOTBAD_STATE + 0x1
    val BAD_STATE: Int = 0x1012
    val BAD_STATE_SEL: Int = BAD_STATE + 0x1

    /**
     * Backs both the item count and the binding, in list order. A caller that replaces or edits
     * this list has to notify the adapter before the RecyclerView shows the change.
     */
    var datas: MutableList<HomeworkExerciseAnsBean> = mutableListOf()
    /**
     * Stays null until setOnItemClickListener is called. While it is null, clicks on rows are
     * ignored.
     */
    var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onListener(pos: Int)
    }

     fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    override fun getItemCount(): Int = datas.size

    /**
     * The badge label is one-based, so the item at position 0 shows "1" and the item at position 4
     * shows "5".
     */
    override fun onBindViewHolder(holder: HomeworkExerciseHolder, position: Int) {
        val bean = datas[position]
        holder.itemAnswer.text = (position + 1).toString()
        // The status has to equal one of the codes exactly. Any other value matches no branch, so
        // a recycled holder keeps the background and text color it was given for an earlier item.
        when(bean.status) {
            NULL_STATE -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_answer_empty_normal)
                holder.itemAnswer.textColor = ContextCompat.getColor(context, R.color.options_not_select)
            }
            NULL_STATE_SEL -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_empty)
                holder.itemAnswer.textColor = Color.WHITE
            }
            SELED_STATE -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_sele_normal)
                holder.itemAnswer.textColor = ContextCompat.getColor(context, R.color.options_select)
            }
            SELED_STATE_SEL -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_sele)
                holder.itemAnswer.textColor = Color.WHITE
            }

            SUCC_STATE -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_ok_normal)
                holder.itemAnswer.textColor = ContextCompat.getColor(context, R.color.options_right)
            }
            SUCC_STATE_SEL -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_ok)
                holder.itemAnswer.textColor = Color.WHITE
            }

            ERROR_STATE -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_error_normal)
                holder.itemAnswer.textColor = ContextCompat.getColor(context, R.color.options_wrong)
            }
            ERROR_STATE_SEL -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_error)
                holder.itemAnswer.textColor = Color.WHITE
            }

            GOOD_STATE -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_good_normal)
                holder.itemAnswer.textColor = ContextCompat.getColor(context, R.color.options_good)
            }
            GOOD_STATE_SEL -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_good)
                holder.itemAnswer.textColor = Color.WHITE
            }

            NOTBAD_STATE -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_notgood_normal)
                holder.itemAnswer.textColor = ContextCompat.getColor(context, R.color.options_notgood)
            }
            NOTBAD_STATE_SEL -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_notgood)
                holder.itemAnswer.textColor = Color.WHITE
            }
            BAD_STATE -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_hard_normal)
                holder.itemAnswer.textColor = ContextCompat.getColor(context, R.color.options_bad)
            }
            BAD_STATE_SEL -> {
                holder.itemAnswer.setBackgroundResource(R.drawable.bg_anwser_hard)
                holder.itemAnswer.textColor = Color.WHITE
            }
        }
        // The lambda captures the position as it was at bind time, so the listener receives that
        // captured index.
        holder.itemView.setOnClickListener{
            listener?.let {
                it.onListener(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeworkExerciseAnsAdapter.HomeworkExerciseHolder {
        // Inflates without attaching to the parent, because the RecyclerView adds the item view
        // itself.
        return HomeworkExerciseHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_homework_ans, parent, false))
    }


    inner class HomeworkExerciseHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looks up the TextView once per holder, so later binds reuse the reference without
         * searching the view tree again.
         */
        var itemAnswer: TextView = view.findViewById(R.id.item_answer) as TextView
    }
}
