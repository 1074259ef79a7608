/*
 * Shows a list of CourseBean items, one item_my_course row each, and passes taps to a single
 * OnItemClickListener. update replaces the whole list and redraws every row. onBindViewHolder
 * binds each row through SourceHolder and wires two callbacks: the row click goes to onClick, and
 * the holder's lesson callback goes to onLive with the course's F_term_model. The listener field
 * is read when a click happens, so a listener set after binding still receives it.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.CourseBean
import com.dralatro.live.education.util.setOnclickAnimation

class CourseAdapter(private val mContext: Context) : RecyclerView.Adapter<SourceHolder>() {

    private var listener: OnItemClickListener? = null
    private var courses: List<CourseBean> = emptyList()

    /**
     * Replaces the whole list and redraws every row, with no per-item change events.
     */
    private fun setCourses(value: List<CourseBean>) {
        courses = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_my_course, parent, false)
        return SourceHolder(view)
    }

    override fun onBindViewHolder(holder: SourceHolder, position: Int) {
        // A position past the list end leaves the holder unbound.
        if (position >= courses.size) return
        val courseBean = courses[position]
        holder.bind(mContext, courseBean)
        holder.itemView.setOnclickAnimation()
        holder.itemView.setOnClickListener {
            listener?.onClick(it,courseBean)
        }
        // The holder reports a lesson id, which is forwarded with this row's term model.
        holder.setListener { lessonId ->
            if (listener != null) {
                listener!!.onLive(lessonId, courseBean.F_term_model!!)
            }
        }
    }

    fun update(list: Array<CourseBean>) {
        setCourses(list.toList())
    }

    fun isDataEmpty(): Boolean {
        return courses.isEmpty()
    }

    /**
     * toTypedArray builds a new array on each read, so changing it does not touch the adapter's
     * list.
     */
    val dataSource: Array<CourseBean>
        get() = courses.toTypedArray()

    override fun getItemCount(): Int {
        return courses.size
    }

    override fun onViewRecycled(holder: SourceHolder) {
        super.onViewRecycled(holder)
        holder.reset()
    }

    /**
     * Returns this so registration can be chained; a later call replaces the earlier listener.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) : CourseAdapter {
        this.listener = listener
        return this
    }

    interface OnItemClickListener {
        fun onClick(view: View, courseBean: CourseBean)
        fun onLive(lessonID: String, termModel: Int)
    }
}
