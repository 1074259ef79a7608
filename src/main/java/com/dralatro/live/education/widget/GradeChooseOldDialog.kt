/*
 * Shows a dialog where the user picks one grade and one subject from two four-column grids, then
 * saves both choices. The init block reads the two lists from stored JSON, or from resource
 * defaults when nothing is stored, and builds one adapter per list. onCreate parses the stored
 * current grade and subject into curGrade and curSubject before the grids bind, because binding
 * dereferences them. A tap on a cell replaces the matching selection and rebinds that grid.
 * Confirm logs a statistics event, writes both selections back as JSON, passes their ids to the
 * listener and dismisses.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.dralatro.live.education.R
import com.dralatro.live.education.data.GradeSubjectItem
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.gson
import com.dralatro.live.education.util.setOnclickAnimation
import kotlinx.android.synthetic.main.dialog_grade_choose_old.*
import org.json.JSONObject

/**
 * A null listener means confirm only stores the choice and logs it.
 */
class GradeChooseOldDialog(context: Context, private var mListener: GradeChangedListener? = null)
    : Dialog(context, R.style.alert_dialog) {

    companion object {
        /**
         * These tags tell the shared adapter and view holder which selection a tap replaces.
         */
        const val TYPE_SUBJECT = 0
        const val TYPE_GRADE = 1
    }

    /**
     * grade and subject store one item as JSON, while grades and subjects store a JSON array; each
     * is read and written through its value property.
     */
    var grade = Preference.grade(context)
    var grades = Preference.grades(context)
    var subject = Preference.subject(context)
    var subjects = Preference.subjects(context)
    /**
     * Bind and confirm both use these with !!, so they must be non-null once the grids bind or
     * confirm is tapped.
     */
    var curGrade: GradeSubjectItem? = null
    var curSubject: GradeSubjectItem? = null

    private val gradeAdapter: Adapter
    private val subjectAdapter: Adapter

    init {
        // A null or empty stored list falls back to the bundled default, so the grid is never
        // built from missing JSON.
        val gradesJson = if (grades.value.isNullOrEmpty()) context.resources.getString(R.string.default_grades) else grades.value
        // The anonymous TypeToken subclass gives Gson the array type that a plain class literal
        // could not express.
        val item: Array<GradeSubjectItem> = gson.fromJson(gradesJson, object : TypeToken<Array<GradeSubjectItem>>() {}.type)
        gradeAdapter = Adapter(item, TYPE_GRADE)

        val subjectsJson = if (subjects.value.isNullOrEmpty()) context.resources.getString(R.string.default_subjects) else subjects.value
        val item1: Array<GradeSubjectItem> = gson.fromJson(subjectsJson, object : TypeToken<Array<GradeSubjectItem>>() {}.type)
        subjectAdapter = Adapter(item1, TYPE_SUBJECT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_grade_choose_old)

        // These are parsed again on each onCreate, so the grid highlights whatever was last
        // confirmed.
        curGrade = gson.fromJson(grade.value, GradeSubjectItem::class.java)
        curSubject = gson.fromJson(subject.value, GradeSubjectItem::class.java)

        // With four columns, nine grades lay out as three rows, the last one holding a single
        // cell.
        grade_rcv.layoutManager = GridLayoutManager(context, 4)
        // The defaults written here are only stored. The adapters already hold the arrays parsed
        // in init, which falls back to the same defaults.
        if (grades.value.isNullOrEmpty()) {
            grades.value = context.resources.getString(R.string.default_grades)
        }

        grade_rcv.adapter = gradeAdapter
        // Nested scrolling is off so the grid does not scroll on its own inside its parent.
        grade_rcv.isNestedScrollingEnabled = false

        if (subjects.value.isNullOrEmpty()) {
            subjects.value = context.resources.getString(R.string.default_subjects)
        }
        rcv_subject.layoutManager = GridLayoutManager(context, 4)
        rcv_subject.adapter = subjectAdapter
        rcv_subject .isNestedScrollingEnabled = false

        setCanceledOnTouchOutside(true)
        btn_confirm.setOnclickAnimation(true)
        // Statistics run first so the event records the chosen items, and persisting happens
        // before the listener so it can read the new stored values.
        btn_confirm.setOnClickListener {
            setSEventStatistics()
            grade.value = gson.toJson(curGrade)
            subject.value = gson.toJson(curSubject)
            mListener?.onGradeSubjectChanged(curGrade!!.id, curSubject!!.id)
            dismiss()
        }
    }

    private fun setSEventStatistics() {
        val event = JSONObject()
        event.put(Key.PAGE_NAME, Page.MAIN)
        event.put(Key.EVEBT_ID, "设置年级和科目")
        // The label is the subject name followed by the grade name; a null item contributes the
        // text "null".
        event.put(Key.EVEBT_LABEL, "${curSubject?.name}${curGrade?.name}")

        val attributes = JSONObject()
        attributes.put(Key.GRADE, curGrade?.name.toString())
        // A missing selection is reported as id 0.
        attributes.put(Key.GRADE_ID, curGrade?.id ?: 0)
        attributes.put(Key.SUBJECT, curSubject?.name.toString())
        attributes.put(Key.SUBJECT_ID, curSubject?.id ?: 0)
        ClientStatisticsManager.onEvent(context, event, attributes)
    }

    /**
     * The adapter is inner so its holders can read and replace the dialog's current selections.
     */
    inner class Adapter(val grades: Array<GradeSubjectItem>, val type: Int) : RecyclerView.Adapter<GradeViewHolder>() {
        override fun getItemCount(): Int {
            return grades.size
        }

        override fun onBindViewHolder(holder: GradeViewHolder, position: Int) {
            holder.bind(grades[position], type)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradeViewHolder {
            // The parent is passed only for layout params, and attachToRoot is false because
            // RecyclerView attaches the view itself.
            return GradeViewHolder((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_grade, parent, false))
        }
    }

    inner class GradeViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: GradeSubjectItem, type: Int) {
            view.findViewById<TextView>(R.id.grade_name).text = item.name
            // The listener is set again on every bind so it captures the item now in this recycled
            // view. notifyDataSetChanged then rebinds every cell, which clears the old highlight
            // and sets the new one.
            view.setOnClickListener {
                if (type == TYPE_GRADE) {
                    curGrade = item
                    gradeAdapter.notifyDataSetChanged()
                }
                else {
                    curSubject = item
                    subjectAdapter.notifyDataSetChanged()
                }
            }
            if (type == TYPE_GRADE) {
                // Selection is matched by id, because curGrade is a separately parsed object and
                // never the same instance as an array entry.
                view.findViewById<TextView>(R.id.grade_name).isSelected = item.id == curGrade!!.id
            }
            else if (type == TYPE_SUBJECT) {
                view.findViewById<TextView>(R.id.grade_name).isSelected = item.id == curSubject!!.id
            }
        }
    }

    interface GradeChangedListener {
        fun onGradeSubjectChanged(grade: Int, subject: Int)
    }
}
