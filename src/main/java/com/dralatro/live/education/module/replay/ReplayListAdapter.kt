/*
 * Shows replays as rows of lesson name and formatted start time, and marks as selected the row
 * whose lesson_id equals the current lesson id. That id is set from outside through notify, or
 * changed by a row click. Binding compares each row against it and moves the selected state onto
 * the matching holder, while lastCourseHolder remembers which holder to clear next. Clicks are
 * passed on to the optional listener.
 */
package com.dralatro.live.education.module.replay

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.util.formatLongString
import com.dralatro.live.education.util.setOnclickAnimation

class ReplayListAdapter(val context: Context, val listener: ReplayListListener? = null)
    : RecyclerView.Adapter<ReplayListAdapter.CourseHolder>() {

    private var list: ArrayList<Replay> = ArrayList()
    /**
     * The holder last marked selected; it is cleared whenever another holder takes the selection.
     */
    private var lastCourseHolder : CourseHolder? = null
    private var mCurrLesson = ""

    inner class CourseHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_lesson_name: TextView = view.findViewById(R.id.tv_lesson_name)
        val tv_lesson_time: TextView = view.findViewById(R.id.tv_lesson_time)
    }

    interface ReplayListListener{
        fun onClickReplayItem(replay: Replay)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val bean = list[position]
        holder.tv_lesson_name.text = bean.lesson_name
        holder.tv_lesson_time.text = formatLongString(bean.live_start_time)
        holder.itemView.setOnclickAnimation()
        // A click moves the selection to this row and stores its lesson id, so later rebinds keep
        // this row selected.
        holder.itemView.setOnClickListener {
            lastCourseHolder?.tv_lesson_name?.isSelected = false
            lastCourseHolder?.tv_lesson_time?.isSelected = false
            holder.tv_lesson_name.isSelected = true
            holder.tv_lesson_time.isSelected = true
            lastCourseHolder = holder
            mCurrLesson = bean.lesson_id
            listener?.onClickReplayItem(bean)
        }
        // The state is always set or cleared here, because a recycled holder may still be selected
        // from the row it showed before.
        if(mCurrLesson== bean.lesson_id){
            lastCourseHolder?.tv_lesson_name?.isSelected = false
            lastCourseHolder?.tv_lesson_time?.isSelected = false
            holder.tv_lesson_name.isSelected = true
            holder.tv_lesson_time.isSelected = true
            lastCourseHolder = holder
        }else{
            holder.tv_lesson_name.isSelected = false
            holder.tv_lesson_time.isSelected = false
        }
    }

    /**
     * Stores the given list reference, not a copy, and the current lesson id, then rebinds every
     * row so the selection follows the new id.
     */
    fun notify(lists: ArrayList<Replay>,curr:String) {
        list = lists
        mCurrLesson = curr
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        return CourseHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_replay_item, parent, false))
    }

}
