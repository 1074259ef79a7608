/*
 * A ConstraintLayout that shows course-filter labels in a TagFlowLayout and reports taps through
 * ScreeningCourseListener. requestCourseLabels fetches the labels for a logged-in user, inserts a
 * past-courses entry with id -1 at index 1, and stores the list as JSON in a Preference. When the
 * request fails, that stored copy is shown instead. openMore switches between showing the first
 * mLineLabelMax labels and showing all of them, rebuilding the adapter through loadLabelList each
 * time. mLastPosLabel keeps the selected position across these rebuilds so the highlight can be
 * put back.
 */
package com.dralatro.live.education.module.course.center.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.gson.reflect.TypeToken
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.CourseCenterApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.GradeSubjectLabelItem
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.gson
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_screening_course.view.*

import org.json.JSONObject

/**
 * 筛选课程
 */
class ScreeningCourseView constructor(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * The most labels shown while collapsed, and the count mLabels must exceed for the toggle to
     * appear; for example, 9 labels show 7 collapsed and all 9 expanded.
     */
    private val mLineLabelMax = 7

    /**
     * JSON copy of the last fetched label list, written after a successful request and read back
     * by showCache.
     */
    private var labels: Preference<String> = Preference.labels(context!!)

    private var isOpenMore = false

    private var mLabels = ArrayList<GradeSubjectLabelItem>()

    /**
     * Index into the full mLabels list; the collapsed view shows a prefix of the same list, so any
     * position below mLineLabelMax means the same label in both modes.
     */
    private var mLastPosLabel = 0
    private var mCurrLabelId: Int = 0

    private var listener: ScreeningCourseListener? = null

    interface ScreeningCourseListener {
        // courseType  0普通课程 1往期课程
        fun onClickCourseLabel(courseType: Int, label: Int)
    }

    init {
        View.inflate(context, R.layout.layout_screening_course, this)
        // Switches mode, then re-highlights the remembered label, because rebuilding the adapter
        // drops the old selection state. When collapsing, a position past the visible children
        // (say 8 with 7 shown) is left unmarked.
        tv_more.setOnClickListener {
            openMore(!isOpenMore)

            if (!isOpenMore && mLastPosLabel >= view_flow.childCount) {
                return@setOnClickListener
            }
            view_flow.getChildAt(mLastPosLabel).isSelected = true
        }
    }

    /**
     * Defaults to the full list; the collapsed mode passes only the first mLineLabelMax items.
     */
    private fun loadLabelList(labels: ArrayList<GradeSubjectLabelItem> = mLabels) {
        val mInflater = LayoutInflater.from(context)
        view_flow.adapter = object : TagAdapter<GradeSubjectLabelItem>(labels) {
            @SuppressLint("InflateParams")
            override fun getView(parent: FlowLayout?, position: Int, t: GradeSubjectLabelItem?): View {
                val tv = mInflater.inflate(R.layout.course_label,
                        view_flow,
                        false) as TextView
                tv.text = t?.name?:""
                return tv
            }
        }

        // Restores the highlight on the new child views, but only when the position is inside
        // mLabels.
        if (mLastPosLabel < mLabels.size) view_flow?.getChildAt(mLastPosLabel)?.isSelected = true
        view_flow.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // Tapping the label that is already selected only keeps it highlighted; no
                // callback or statistics event is sent.
                if (mLastPosLabel == position) {
                    view_flow.getChildAt(position).isSelected = true
                } else {
                    // In collapsed mode the old position may have no child view, so it is
                    // un-highlighted only if it exists.
                    if (mLastPosLabel < view_flow.childCount) {
                        view_flow.getChildAt(mLastPosLabel).isSelected = false
                    }
                    mLastPosLabel = position
                    // The tapped position indexes mLabels directly, which is valid because the
                    // displayed list is always a prefix of it.
                    mCurrLabelId = mLabels[position].id

                    // An id of -1 marks the inserted past-courses entry. It is reported as
                    // courseType 1 with label 0, and every other label is reported as courseType 0
                    // with its own id.
                    if (mCurrLabelId == -1) {
                        listener?.onClickCourseLabel(1, 0)
                        ClientStatisticsManager.onEvent(context,
                                JSONObject().apply {
                                    put(Key.PAGE_NAME, Page.COURSE_CENTER)
                                    put(Key.EVEBT_ID, "筛选课程标签")
                                    put(Key.EVEBT_LABEL, "筛选课程标签")
                                }
                                ,
                                JSONObject().apply {
                                    put(Key.LABEL_ID, 1)
                                    put(Key.LABEL_NAME, "往期课程")
                                })
                    } else {
                        listener?.onClickCourseLabel(0, mCurrLabelId)
                        ClientStatisticsManager.onEvent(context,
                                JSONObject().apply {
                                    put(Key.PAGE_NAME, Page.COURSE_CENTER)
                                    put(Key.EVEBT_ID, "筛选课程标签")
                                    put(Key.EVEBT_LABEL, "筛选课程标签")
                                }
                                ,
                                JSONObject().apply {
                                    put(Key.LABEL_ID, mLabels[position].id)
                                    put(Key.LABEL_NAME, mLabels[position].name)
                                })
                    }
                }
                // Picking a label while expanded collapses the list again.
                if (isOpenMore) {
                    openMore(false)
                }
                return true
            }
        })
    }

    private fun openMore(openMore: Boolean) {
        isOpenMore = openMore
        // Recomputed on every call, so the toggle hides once the list fits within mLineLabelMax.
        tv_more.visibility = if (mLabels.size > mLineLabelMax) View.VISIBLE else View.GONE
        if (isOpenMore) {
            tv_more.text = "收起"
            tv_more.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(tv_more.context, R.drawable.ic_more_up),
                    null, null, null)

            loadLabelList()
        } else {
            tv_more.text = "展开"
            tv_more.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(tv_more.context, R.drawable.ic_more_down),
                    null, null, null)

            val subLabels = mLabels.filterIndexed { index, _ ->  index < mLineLabelMax }
            loadLabelList(ArrayList(subLabels))

        }
    }

    @SuppressLint("CheckResult")
    fun requestCourseLabels(listener: ScreeningCourseListener? = null) {
        this.listener = listener
        if (!Personal.isLogged || mLabels.isNotEmpty()) return

        CourseCenterApi.getGrades()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (ApiUtils.success(it.F_responseNo)) {
                        mLabels = it.labels
                        // The entry is stored in the cache together with the fetched labels, so
                        // showCache shows it without adding it a second time.
                        mLabels.add(1, GradeSubjectLabelItem(-1, "往期课程"))
                        labels.value = gson.toJson(mLabels)

                        if (mLabels.isNotEmpty()) {
                            openMore(false)
                            visibility = View.VISIBLE
                            // After a fresh load, the selection resets to the first label.
                            mLastPosLabel = 0
                            view_flow.getChildAt(mLastPosLabel).isSelected = true
                        } else {
                            showCache()
                        }
                    } else {
                        showCache()
                    }
                }, {
                    // A network or parsing error falls back to the cached labels, the same as a
                    // failed response code.
                    showCache()
                    it.printStackTrace()
                })
    }

    //显示缓存的课程标签
    private fun showCache() {
        // With no cached value or an empty string, nothing is loaded and the view's visibility is
        // left unchanged.
        labels.value?.let {
            if (it.isNotEmpty()) {
                val ts = object : TypeToken<ArrayList<GradeSubjectLabelItem>>() {
                }.type

                // The TypeToken keeps the generic element type so Gson builds
                // GradeSubjectLabelItem objects, not untyped maps.
                mLabels = gson.fromJson(it, ts)
                visibility = View.VISIBLE
                openMore(false)
            }
        }
    }
}
