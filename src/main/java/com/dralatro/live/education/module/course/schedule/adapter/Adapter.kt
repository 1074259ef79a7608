/*
 * Shows a list of schedule lessons in a RecyclerView and turns clicks in its rows into calls on a
 * ClassScheduleListener. Callers feed it through notify, which stores the context, recommend flag,
 * lessons, punch map and listener, then redraws every row. onCreateViewHolder needs mContext from
 * that call first, or the !! throws. Each row is bound with its lesson and the punch status looked
 * up by lessonId. Row callbacks come back here, build a Bundle of link, lessonId and courseId, and
 * pass it on with an action name.
 */
package com.dralatro.live.education.module.course.schedule.adapter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.data.ClassScheduleLesson
import com.dralatro.live.education.data.ClassScheduleLessonOption
import com.dralatro.live.education.data.ClassScheduleLessonOptionType
import com.dralatro.live.education.module.punch.data.PunchStatus
import java.lang.ref.WeakReference

class Adapter :
    RecyclerView.Adapter<BaseScheduleLessonHolder>(),
        ClassScheduleLesson2ViewHolder.OnClassScheduleLessonVieHolderListener {

    var mContext: Context? = null

    var dataSource: ArrayList<ClassScheduleLesson> = arrayListOf()
    /**
     * Punch statuses keyed by lessonId; a lesson with no entry is bound with a null status.
     */
    var dataPunch : Map<String, PunchStatus> = emptyMap()

    var listener: ClassScheduleListener? = null
    var isRecommand = false


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseScheduleLessonHolder {
        val holder: BaseScheduleLessonHolder
        when (viewType) {
            // getItemViewType always returns this layout, so this branch is the one taken and
            // every holder gets this adapter as its listener through a weak reference.
            R.layout.item_class_schedule_lesson3 -> {
                holder =
                    ClassScheduleLesson2ViewHolder(mContext!!, parent)
                (holder as? ClassScheduleLesson2ViewHolder)?.listener =
                    WeakReference(
                        this
                    )
            }
            else -> holder =
                ClassScheduleLesson2ViewHolder(mContext!!, parent)
        }
        return holder

    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun getItemViewType(position: Int): Int {
        val item = dataSource[position]
        return R.layout.item_class_schedule_lesson3
    }

    override fun onBindViewHolder(holder: BaseScheduleLessonHolder, position: Int) {
        val item = dataSource[position]

        // The listener is handed to each holder as is and may be null.
        holder.bindData(isRecommand, item, dataPunch[item.lessonId], position, listener)

    }

    public fun notify(
        context: Context,
        isRecommand: Boolean,
        dataSource: ArrayList<ClassScheduleLesson>,
        dataPunch : Map<String, PunchStatus>?,
        listener: ClassScheduleListener? = null
    ) {
        mContext = context
        this.isRecommand = isRecommand
        this.dataSource = dataSource
        // A null map becomes an empty one, so lookups in onBindViewHolder simply yield null.
        this.dataPunch = dataPunch ?: emptyMap()
        this.listener = listener
        // Redraws every row rather than diffing, so passing the same list object again still
        // refreshes the screen.
        notifyDataSetChanged()

    }

    override fun onClicked(scheduleLesson: ClassScheduleLesson) {
        // Only liveStatus 1 goes on; any other value logs and sends nothing to the listener.
        if (scheduleLesson.liveStatus != 1){
            Log.d("log","直播未开始")
            return
        }
        val extra = Bundle ()
        var links: ArrayList<String>? = null
        var url = scheduleLesson.handoutLink
        extra.putString("link", url)
        extra.putString("lessonId", scheduleLesson.lessonId)
        extra.putString("courseId", scheduleLesson.courseId)
        // A "hand_out" service entry replaces handoutLink as "link" and adds "links"; if several
        // match, the last one wins.
        scheduleLesson.learning_service?.let {
            it.forEach {
                if (it.type == "hand_out"){

                    url = it.link
                    links = it.links
                    extra.putString("link", url)
                    extra.putStringArrayList("links", links)
                }
            }
        }
        // The action name here is always "live", whatever the row shows.
        listener?.onClickScheduleOption(
            scheduleLesson,
            "live",
            extra
        )
    }

    override fun onOptionButtonClicked(
        scheduleLesson: ClassScheduleLesson,
        option: ClassScheduleLessonOption
    ) {
        val extra = Bundle()
        var url= scheduleLesson.handoutLink
        extra.putString("link", url)
        extra.putString("lessonId", scheduleLesson.lessonId)
        extra.putString("courseId", scheduleLesson.courseId)
        // Same override as in onClicked: each "hand_out" entry replaces "link" and sets "links",
        // so the last match wins, and "links" is absent when there is no such entry.
        scheduleLesson.learning_service?.let {
            it.forEach {
                if (it.type == "hand_out"){

                    url = it.link
                    extra.putString("link", url)
                    extra.putStringArrayList("links", it.links)
                }
            }
        }
        listener?.onClickScheduleOption(
            scheduleLesson,
            when (option.type) {
                ClassScheduleLessonOptionType.HANDOUT -> {
                    "handout"
                }
                ClassScheduleLessonOptionType.HOMEWORK -> {
                    "homework"
                }
                ClassScheduleLessonOptionType.STUDY_REPORT -> {
                    "study_report"
                }
                ClassScheduleLessonOptionType.REPLAY -> {
                    "replay"
                }
                ClassScheduleLessonOptionType.LIVING -> {
                    "live"
                }
                else -> ""
            },
            extra
        )
    }

    override fun onPunchSignClicked(
        lesson: ClassScheduleLesson,
        punchStatus: PunchStatus?
    ) {
        // Passed straight through; punchStatus is null when the punch map had no entry for the
        // lesson.
        listener?.onClickPunchSignUp(
            lesson, punchStatus
        )
    }
}
