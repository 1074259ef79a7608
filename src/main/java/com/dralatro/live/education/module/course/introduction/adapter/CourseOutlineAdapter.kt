/*
 * Shows a course outline in a RecyclerView, grouping lessons by lesson_type into a live group (1),
 * a type 0 group and a type 4 group, each headed by a tag row. update() runs resortLessons, which
 * fills lessons and records each header's adapter position in three fields, with -1 meaning
 * absent. getItemCount, getItemViewType and onBindViewHolder all work from those positions, so
 * resortLessons must run before the adapter is notified. CourseHolder binds a lesson row to show a
 * live indicator, a preview button, or a main service button plus an expandable area of up to four
 * more, and routes clicks to OnSelectServiceListener. The shared tempHolder field keeps at most
 * one holder's extra-button area open at a time.
 */
package com.dralatro.live.education.module.course.introduction.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.ContentFrameLayout
import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.module.course.introduction.data.OutlineBean
import com.dralatro.live.education.util.getDateTime
import com.dralatro.live.education.util.getTime
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.widget.FunctionButton

/**
 * 中文：class_outlineFragment专属的adapter
 */
class CourseOutlineAdapter(private val mContext: Context) :
        RecyclerView.Adapter<CourseOutlineAdapter.CourseHolder>() {

    /**
     * View types returned by getItemViewType: DEFAULT is a lesson row, and the other three are tag
     * rows, each with its own icon and string.
     */
    private var ITEM_TYPE_TAG_DEFAULT = 0
    private val ITEM_TYPE_TAG_NEXT = 1
    private val ITEM_TYPE_TAG_AFTER = 2
    private val ITEM_TYPE_TAG_BEFORE = 3
    /**
     * Lessons in display order (live, then type 0, then type 4) with no header rows; a lesson's
     * adapter position is its index plus the number of headers above it.
     */
    private val lessons = ArrayList<OutlineBean>()
    /**
     * Adapter position of the tag row with the BEFORE label, which heads the lesson_type 4 group;
     * -1 when that group is empty.
     */
    private var mPosForNotStarted = -1
    /**
     * Adapter position of the tag row with the AFTER label, which heads the lesson_type 0 group;
     * -1 when that group is empty.
     */
    private var mPosForStarted = -1
    /**
     * 0 when there is any live lesson (the NEXT tag is then the first row), otherwise -1.
     */
    private var mPosForNextStarted = -1
    /**
     * While null, every click in the list does nothing, since each call goes through ?.
     */
    var listener:OnSelectServiceListener? = null


    /**
     * Count is the lessons plus one row for each header that is not -1. Example: 2 live, 3 type 0
     * and 1 type 4 put headers at 0, 3 and 7, giving 6 + 3 = 9 rows.
     */
    override fun getItemCount(): Int {
        var extraNums = if (mPosForNextStarted != -1) 1 else 0
        if (mPosForNotStarted != -1) {
            extraNums++
        }
        if (mPosForStarted != -1) {
            extraNums++
        }
        if (lessons.size == 0) return 0
        return lessons.size + extraNums
    }

    /**
     * 中文：1、判断position是否为标签
     * 中文：2、不是标签，确定lesson的位置
     */
    override fun onBindViewHolder(holder: CourseHolder, position: Int) {

        // Header rows bind nothing because their icon and text are set in onCreateViewHolder. Any
        // exception thrown while binding is printed, and the row is left as it was.
        try {
            when (position) {
                mPosForNextStarted -> {
                }
                mPosForNotStarted -> {
                }
                mPosForStarted -> {
                }
                else -> {
                    // With live lessons present, each branch subtracts the number of headers above
                    // the position. Using the 9-row example: position 1 gives lessons[0], position
                    // 4 gives lessons[2], and position 8 gives lessons[5].
                    when {
                        mPosForNextStarted != -1 -> {
                            when {
                                mPosForNotStarted != -1 -> {
                                    when {
                                        mPosForStarted != -1 -> {
                                            when {
                                                position < mPosForStarted -> holder.bind(lessons[position - 1])
                                                position < mPosForNotStarted -> holder.bind(lessons[position - 2])
                                                else -> holder.bind(lessons[position - 3])
                                            }
                                        }
                                        // Only the NEXT header and the type 4 header exist here.
                                        // Example: 2 live and 1 type 4 put headers at 0 and 3, so
                                        // position 4 gives lessons[2].
                                        position < mPosForNotStarted -> holder.bind(lessons[position - 1])
                                        else -> holder.bind(lessons[position - 2])
                                    }
                                }
                                // Only the NEXT header and possibly the type 0 header exist here,
                                // so rows after the type 0 header shift by two.
                                mPosForStarted == -1 || position < mPosForStarted -> holder.bind(lessons[position - 1])
                                else -> holder.bind(lessons[position - 2])
                            }
                        }
                        else -> {
                            // Without live lessons, subtracts the number of header positions in 0
                            // until position; -1 never falls in that range. Example: 2 type 0 and
                            // 1 type 4 put headers at 0 and 3, so position 1 gives lessons[0] and
                            // position 4 gives lessons[2].
                            holder.bind(lessons[position - listOf(mPosForStarted, mPosForNotStarted).count { it in 0 until position }])
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses a full refresh because the item count and every header position can change.
     */
    fun update(list: ArrayList<OutlineBean>) {
        resortLessons(list)
        notifyDataSetChanged()
    }


    /**
     * 中文：
     * 中文：1.首先获取课程表的课程，根据课程状态划分他们，
     * 中文：2.划分后，生成摘要标签，也就是右上角那个分类标签
     * 中文：3.在adapter的时候只要按照顺序添加标签和课程列表即可
     */
    private fun resortLessons(list: ArrayList<OutlineBean>) {
        // Rebuilds lessons and all three header positions from scratch on every call.
        lessons.clear()

        val living = ArrayList<OutlineBean>()
        val notStarted = ArrayList<OutlineBean>()
        val started = ArrayList<OutlineBean>()
        for (lesson in list) {
            // lesson_type values other than 1, 0 and 4 match no branch, so those lessons are not
            // shown.
            when (lesson.lesson_type) {
                1 -> living.add(lesson)
                0 -> notStarted.add(lesson)
                4 -> started.add(lesson)
            }
        }
        /**
         * 中文：在判断item是否能涵盖标签的时候，先要获取postion在不同的页签组合下的对应值
         */
        if (living.isNotEmpty()) {
            // The live header takes row 0, and live lessons start at row 1.
            mPosForNextStarted = 0
            when {
                notStarted.isNotEmpty() -> when {
                    started.isEmpty() -> {
                        mPosForNotStarted = -1
                        // The type 0 header follows the live rows. Example: 2 live lessons put it
                        // at 3.
                        mPosForStarted = 1 + living.size
                        for (lesson in living) {
                            lessons.add(lesson)
                        }
                        for (lesson in notStarted) {
                            lessons.add(lesson)
                        }
                    }
                    else -> {
                        mPosForStarted = 1 + living.size
                        // Counts the live header, the live rows, the type 0 header and the type 0
                        // rows. Example: 2 live and 3 type 0 put the type 4 header at 7.
                        mPosForNotStarted = 2 + living.size + notStarted.size
                        for (lesson in living) {
                            lessons.add(lesson)
                        }
                        for (lesson in notStarted) {
                            lessons.add(lesson)
                        }
                        for (lesson in started) {
                            lessons.add(lesson)
                        }
                    }
                }
                else -> {
                    // With no type 0 lessons, the type 4 header goes straight after the live rows,
                    // or is absent when there are no type 4 lessons either.
                    mPosForNotStarted = if (started.isEmpty()) -1 else 1 + living.size
                    mPosForStarted = -1
                    for (lesson in living) {
                        lessons.add(lesson)
                    }
                    for (lesson in started) {
                        lessons.add(lesson)
                    }
                }
            }
        } else {
            mPosForNextStarted = -1
            // With no live header, a type 0 header takes row 0 and the type 4 header follows its
            // rows. Example: 2 type 0 lessons put the type 4 header at 3; with no type 0 lessons
            // it sits at 0.
            mPosForNotStarted = if (started.isEmpty()) -1 else if (notStarted.isEmpty()) 0 else 1 + notStarted.size
            mPosForStarted = if (notStarted.isEmpty()) -1 else 0
            lessons.addAll(notStarted)
            lessons.addAll(started)
        }
    }


    /**
     * A position is never -1, so absent headers never match, and headers that are present always
     * hold distinct positions.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            mPosForStarted -> ITEM_TYPE_TAG_AFTER
            mPosForNotStarted -> ITEM_TYPE_TAG_BEFORE
            mPosForNextStarted -> ITEM_TYPE_TAG_NEXT
            else -> ITEM_TYPE_TAG_DEFAULT

        }
    }

    /**
     * Tag rows get their icon and text once, here, because their content does not depend on
     * position; that is why onBindViewHolder skips them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {

        return when (viewType) {
            ITEM_TYPE_TAG_NEXT -> {
                val view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_lesson_tag, parent, false)

                view.findViewById<ImageView>(R.id.img_lesson_tag)
                        .setImageResource(R.drawable.ic_lesson_tag_next)
                view.findViewById<TextView>(R.id.tv_lesson_tag)
                        .text = view.resources.getString(R.string.lesson_tag_next)

                CourseHolder(view)
            }
            ITEM_TYPE_TAG_AFTER -> {
                val view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_lesson_tag, parent, false)

                view.findViewById<ImageView>(R.id.img_lesson_tag)
                        .setImageResource(R.drawable.ic_lesson_tag_after)
                view.findViewById<TextView>(R.id.tv_lesson_tag)
                        .text = view.resources.getString(R.string.lesson_tag_after)
                CourseHolder(view)
            }
            ITEM_TYPE_TAG_BEFORE -> {
                val view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_lesson_tag, parent, false)

                view.findViewById<ImageView>(R.id.img_lesson_tag)
                        .setImageResource(R.drawable.ic_lesson_tag_before)
                view.findViewById<TextView>(R.id.tv_lesson_tag)
                        .text = view.resources.getString(R.string.lesson_tag_before)
                CourseHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_lesson, parent, false)
                CourseHolder(view)
            }
        }
    }

    /**
     * init hides everything that bind may turn on, so the next bind starts from a blank lesson
     * row. Any exception thrown during this reset is swallowed.
     */
    override fun onViewRecycled(holder: CourseHolder) {
        super.onViewRecycled(holder)
        try {
            holder.init()
        } catch (e: Exception) {
        }
    }

    /**
     * Holder whose extra-button area was opened last. It is shared by all holders so that opening
     * one area closes the previous one.
     */
    private var tempHolder:CourseHolder? = null

    inner class CourseHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        /**
         * The four extra FunctionButtons of this row. bind appends all four whenever there is more
         * than one service, and init hides and clears them.
         */
        val buttons = ArrayList<FunctionButton>()
        fun init(){
            for (buttom in buttons) {
                buttom.visibility = View.GONE
            }
            buttons.clear()
            itemView.findViewById<ImageView>(R.id.iv_not_started).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.btn_preview).visibility = View.GONE
            itemView.findViewById<FunctionButton>(R.id.function_button).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.btn_living).visibility = View.GONE
            itemView.findViewById<ContentFrameLayout>(R.id.function_more).visibility = View.INVISIBLE
            hideServiceButtoms(true)
        }
        /**
         * bind only switches the preview button, the function button and function_more on, so
         * their hidden state comes from init when the view is recycled.
         */
        fun bind(lesson: OutlineBean) {
            itemView.findViewById<TextView>(R.id.tv_lesson_name)
                    .text = lesson.lesson_name
            itemView.findViewById<TextView>(R.id.tv_lesson_date)
                    .text = getDateTime(lesson.live_start)
            itemView.findViewById<TextView>(R.id.tv_lesson_time)
                    .text = getTime(lesson.live_start)
            // In this adapter only type 4 lessons pass this check. They get the not-started icon
            // and no click handlers.
            if (lesson.lesson_type > 1) {
                // 中文：没有开课
                itemView.findViewById<ImageView>(R.id.iv_not_started).visibility = View.VISIBLE

            } else {
                itemView.findViewById<ImageView>(R.id.iv_not_started).visibility = View.GONE
                // 中文：LessonTypeId=1即为正在上课
                val btnLiving = itemView.findViewById<ImageView>(R.id.btn_living)
                // A live lesson plays the drawable's animation if it is an AnimationDrawable and
                // hides function_more. Because of the return below, it also gets no preview or
                // service buttons.
                btnLiving.visibility = if (lesson.living) {
                    // 中文：开始播放动画
                    val drawable: Drawable? = btnLiving.drawable
                    (drawable as? AnimationDrawable)?.start()
                    // 中文：把functionmore藏陷没在函数中！
                    itemView.findViewById<ContentFrameLayout>(R.id.function_more)
                            .visibility = View.INVISIBLE
                    View.VISIBLE
                } else {
                    // 中文：停止播放动画
                    val drawable: Drawable? = btnLiving.drawable
                    (drawable as? AnimationDrawable)?.stop()
                    View.GONE
                }
                // The listener is attached even when btn_living is GONE, but it can only be
                // clicked while visible.
                btnLiving.setOnClickListener { listener?.onSelectLive(lesson) }
                if (btnLiving.visibility == View.VISIBLE) {
                    return
                }

                // Service codes match onSelectService: replay 0, homework 1, report 2, hand_out 3.
                // replay_preview adds no code, and unknown types are ignored.
                val services = ArrayList<Int>()
                    for (service in lesson.lesson_services) {
                        val type = service.type
                        when (type) {
                            "replay" -> services.add(0)
                            "homework" -> services.add(1)
                            "report" -> services.add(2)
                            "hand_out" -> services.add(3)
                            "replay_preview" -> {
                                // 中文：播放预习视频
                                itemView.findViewById<TextView>(R.id.btn_preview)
                                        .visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.btn_preview)
                                        .setOnClickListener { listener?.onSelectPreview(lesson) }
                            }
                        }
                    }
                // A preview service takes precedence: when it is present, no other service button
                // is shown.
                if (itemView.findViewById<TextView>(R.id.btn_preview)
                                .visibility == View.VISIBLE){
                    return
                }
                if (services.isNotEmpty()) {
                    val functionButton = itemView
                                .findViewById<FunctionButton>(R.id.function_button)
                    // The main button shows the last service code. Example: services [0, 1, 2]
                    // give it type 2.
                    functionButton.type = services.last()
                    functionButton.setOnClickListener { onSelectService(lesson, functionButton.type) }
                    functionButton.visibility = View.VISIBLE
                    if (services.size > 1) {
                        //显示更多按钮
                        itemView.findViewById<ContentFrameLayout>(R.id.function_more)
                                .visibility = View.VISIBLE
                        buttons.addAll(listOf<FunctionButton>(
                                itemView.findViewById<FunctionButton>(R.id.function_button_0),
                                itemView.findViewById<FunctionButton>(R.id.function_button_1),
                                itemView.findViewById<FunctionButton>(R.id.function_button_2),
                                itemView.findViewById<FunctionButton>(R.id.function_button_3)))
                        // Walks the codes from last to first, and each takes the first of the four
                        // buttons that is still GONE; when none is left, the code is skipped.
                        // Example: [0, 1, 2] with all four hidden gives function_button_0 type 2,
                        // _1 type 1 and _2 type 0, while _3 stays hidden. Five or more codes,
                        // which duplicate service types can produce, drop the extras.
                        for (i:Int in (services.size - 1) downTo 0){
                            val type = services[i]
                            val button = buttons.firstOrNull { it.visibility == View.GONE }?:
                                continue
                            button.type = type
                            button.visibility = View.VISIBLE
                            button.setOnClickListener {
                                onSelectService(lesson, button.type)
                            }
                        }

                        val functionMore = itemView
                                .findViewById<ContentFrameLayout>(R.id.function_more)
                        functionMore   // 中文：如果按钮过多，还需要更多按钮来辅助
                                .setOnclickAnimation()
                        // Toggles the extra-button area, animating it in or out depending on
                        // whether it is visible now.
                        itemView.findViewById<ContentFrameLayout>(R.id.function_more).setOnClickListener {
                            if (itemView.findViewById<LinearLayout>(R.id.more_button_area)
                                    .visibility == View.VISIBLE){
                                hideServiceButtoms()
                            }else{
                                showServiceButtoms()
                            }
                        }
                    }
                }

            }
        }

        /**
         * Closes the previously open holder at once without animation, then records this holder
         * and pops its area in.
         */
        fun showServiceButtoms(){
            if (tempHolder!=null&&tempHolder!=this){
                tempHolder?.hideServiceButtoms(true)
            }
            tempHolder = this
            val pop = AnimationUtils.loadAnimation(mContext,R.anim.function_more_pop_anim)
            itemView.findViewById<LinearLayout>(R.id.more_button_area).startAnimation(pop)
            itemView.findViewById<LinearLayout>(R.id.more_button_area).visibility = View.VISIBLE
        }

        /**
         * With immmer true, the area is hidden at once. init uses this, and so does
         * showServiceButtoms when closing another holder. Otherwise the area stays visible until
         * the pack animation ends.
         */
        private fun hideServiceButtoms(immmer:Boolean = false){
            if (immmer){
                itemView.findViewById<LinearLayout>(R.id.more_button_area).visibility = View.GONE
                return
            }
            val pack = AnimationUtils.loadAnimation(mContext,R.anim.function_more_pack_anim)
            pack.setAnimationListener(object:Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {

                }

                // Hiding only after the animation ends keeps the area drawn while it packs away.
                override fun onAnimationEnd(p0: Animation?) {
                    itemView.findViewById<LinearLayout>(R.id.more_button_area)
                            .visibility = View.GONE

                }

                override fun onAnimationStart(p0: Animation?) {

                }

            })
            itemView.findViewById<LinearLayout>(R.id.more_button_area)
                    .startAnimation(pack)
        }



    }

    /**
     * onSelectLive is fired from btn_living and onSelectPreview from btn_preview. The other four
     * are reached only through onSelectService codes.
     */
    interface OnSelectServiceListener {
        fun onSelectReplay(lesson: OutlineBean)
        fun onSelectLive(lesson: OutlineBean)
        fun onSelectHomeWork(lesson: OutlineBean)
        fun onSelectReport(lesson: OutlineBean)
        fun onSelectPreview(lesson: OutlineBean)
        fun onSelectHandOut(lesson: OutlineBean)
    }

    /**
     * Drops the click when isFastDoubleClick() returns true. Codes 0 to 3 map to replay, homework,
     * report and hand-out, and any other code does nothing.
     */
    private fun onSelectService(lesson: OutlineBean, type: Int) {
        if (isFastDoubleClick()) return
        when (type) {
            0 -> listener?.onSelectReplay(lesson)

            1 -> listener?.onSelectHomeWork(lesson)

            2 -> listener?.onSelectReport(lesson)

            3 -> listener?.onSelectHandOut(lesson)

        }
    }
}
