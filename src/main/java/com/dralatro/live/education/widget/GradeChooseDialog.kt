/*
 * Lets the user pick one grade or one subject from grids built from JSON lists kept in
 * preferences, and saves the pair back on confirm. The init block reads the saved current grade
 * and subject, parses both lists into adapters and wires the confirm button. showDialog picks
 * which grid and title are visible, then shows the dialog. Tapping a cell replaces curGrade or
 * curSubject and redraws that grid. Confirm records statistics, writes both choices back as JSON,
 * passes their ids to the builder's listener and dismisses.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StyleRes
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

import org.json.JSONObject

class GradeChooseDialog
/**
 * Only Builder.build calls this. The builder itself is kept, so the listener is read at confirm
 * time and a listener set after build still receives the callback.
 */
private constructor(
    private val mBuilder: Builder,
    @StyleRes
    val style: Int
) : Dialog(mBuilder.context, style) {

    private var gradeAdapter: Adapter? = null
    private var subjectAdapter: Adapter? = null

    var grade: Preference<String>
    var grades: Preference<String>
    var subject: Preference<String>
    var subjects: Preference<String>

    // Current selections, first read from the saved JSON in init and then replaced by cell taps.
    // bind and the confirm listener dereference them with !!.
    private var curGrade: GradeSubjectItem? = null
    private var curSubject: GradeSubjectItem? = null

    init {
        grade = Preference.grade(context)
        grades = Preference.grades(context)
        subject = Preference.subject(context)
        subjects = Preference.subjects(context)

        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_grade_choose)
        setCancelable(true)
        setCanceledOnTouchOutside(true)


        curGrade = gson.fromJson(grade.value, GradeSubjectItem::class.java)
        curSubject = gson.fromJson(subject.value, GradeSubjectItem::class.java)




        val rcvGrade = findViewById<RecyclerView>(R.id.grade_rcv)
        // Both grids use four columns, so ten items fill two full rows and two cells of a third
        // row.
        rcvGrade.layoutManager = GridLayoutManager(context, 4)

        // An empty or null stored list is replaced by the bundled default and written back, so
        // later openings read it from preferences.
        if (grades.value.isNullOrEmpty()){
            grades.value = context.resources.getString(R.string.default_grades)
        }
        // The TypeToken supplies the full array type to Gson, which parses the JSON array into
        // GradeSubjectItem elements.
        val gradelist: Array<GradeSubjectItem> = gson.fromJson(grades.value,
            object : TypeToken<Array<GradeSubjectItem>>() {}.type
        )
        gradeAdapter = Adapter(gradelist, TYPE_GRADE)
        rcvGrade.adapter = gradeAdapter
        // With nested scrolling off, the grid does not take part in the dialog's scrolling.
        rcvGrade.isNestedScrollingEnabled = false


        if (subjects.value.isNullOrEmpty()){
            subjects.value = context.resources.getString(R.string.default_subjects)
        }

        val subjectList: Array<GradeSubjectItem> = gson.fromJson(subjects.value,
            object : TypeToken<Array<GradeSubjectItem>>() {}.type
        )
        subjectAdapter = Adapter(subjectList, TYPE_SUBJECT)

        val rcvSubject = findViewById<RecyclerView>(R.id.rcv_subject)
        rcvSubject.layoutManager = GridLayoutManager(context, 4)
        rcvSubject.adapter = subjectAdapter
        rcvSubject.isNestedScrollingEnabled = false

        setCanceledOnTouchOutside(true)
        findViewById<Button>(R.id.btn_confirm).setOnclickAnimation(true)
        // Statistics run before the preferences are written, and both read the same curGrade and
        // curSubject, so the report matches what is saved.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            setSEventStatistics()
            this.grade.value = gson.toJson(curGrade)
            this.subject.value = gson.toJson(curSubject)
            // Only the ids reach the listener. Names are available only through the saved
            // preference JSON.
            mBuilder.listener?.onGradeSubjectChanged(curGrade!!.id,curSubject!!.id)
            dismiss()
        }
    }

    // Both grids stay built. Only visibility and title change, so the dialog can be reused for
    // either type. Any other value leaves visibility as it was and still shows the dialog.
    fun showDialog(type: Int) {
        when (type) {
            TYPE_GRADE -> {
                findViewById<TextView>(R.id.tv_title).text = "年级选择"
                findViewById<RecyclerView>(R.id.rcv_subject).visibility = View.GONE
                findViewById<RecyclerView>(R.id.grade_rcv).visibility = View.VISIBLE
            }

            TYPE_SUBJECT -> {
                findViewById<TextView>(R.id.tv_title).text = "科目选择"
                findViewById<RecyclerView>(R.id.rcv_subject).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.grade_rcv).visibility = View.GONE
            }

            else -> {

            }
        }
        show()
    }

    // bind sets a fresh click listener on each call, so a recycled view always acts on the item it
    // currently displays.
    inner class GradeViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: GradeSubjectItem, type: Int) {
            with(view) {
                findViewById<TextView>(R.id.grade_name).text = item.name
                setOnClickListener {
                    if (type == TYPE_GRADE) {
                        curGrade = item
                        // Rebinding every cell clears the old highlight and marks the new one,
                        // because highlighting is computed in bind rather than stored.
                        gradeAdapter?.notifyDataSetChanged()
                    } else {
                        curSubject = item
                        subjectAdapter?.notifyDataSetChanged()
                    }
                }
            }

            // Selection is matched by id, not by object identity, because the parsed list items
            // and the current item are separate objects.
            when (type) {
                TYPE_GRADE -> view.findViewById<TextView>(R.id.grade_name).isSelected =
                    item.id == curGrade!!.id

                TYPE_SUBJECT -> view.findViewById<TextView>(R.id.grade_name).isSelected =
                    item.id == curSubject!!.id
            }
        }
    }

    // One adapter class serves both grids. type decides which current selection a tap replaces and
    // which one is compared.
    inner class Adapter(val grades: Array<GradeSubjectItem>, val type: Int) : RecyclerView.Adapter<GradeViewHolder>() {
        override fun onBindViewHolder(holder: GradeViewHolder, position: Int) {
            holder.bind(grades[position], type)
        }

        override fun getItemCount() = grades.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradeViewHolder {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Passing parent with false gives the item the grid's layout params without attaching
            // it, because RecyclerView attaches it itself.
            return GradeViewHolder(layoutInflater.inflate(R.layout.item_grade, parent, false))
        }
    }

    class Builder(val context: Context, var listener: GradeChangedListener? = null) {

        /**
         * The default style is R.style.alert_dialog when the caller gives none.
         */
        fun build(@StyleRes style: Int = R.style.alert_dialog): GradeChooseDialog {
            return GradeChooseDialog(this, style)
        }
    }

    interface GradeChangedListener{
        fun onGradeSubjectChanged(grade: Int, subject: Int)
    }

    companion object{
        /**
         * These values are also the arguments expected by showDialog.
         */
        const val TYPE_SUBJECT = 0
        const val TYPE_GRADE = 1
    }

    // Reports the chosen grade and subject to the client statistics.
    private fun setSEventStatistics() {
        val param = JSONObject().apply {
            put(Key.PAGE_NAME, Page.MAIN)
            put(Key.EVEBT_ID, "设置年级和科目")
            // The subject name comes before the grade name. For example, subject "Math" and grade
            // "G3" give the label "MathG3".
            put(Key.EVEBT_LABEL, "${curSubject?.name}${curGrade?.name}")
        }
        val json = JSONObject().apply {
            put(Key.GRADE, "${curGrade?.name}")
            // A missing selection reports id 0 instead of failing.
            put(Key.GRADE_ID, curGrade?.id ?: 0)
            put(Key.SUBJECT, "${curSubject?.name}")
            put(Key.SUBJECT_ID, curSubject?.id ?: 0)
        }
        ClientStatisticsManager.onEvent(context,  param, json)
    }
}
