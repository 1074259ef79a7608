/*
 * Keeps a row of TeacherLayout children in step with a list of Teacher entries, reusing the child
 * views already present and adding or removing only the difference. updateTeachers first trims or
 * grows the children, and updateCurrentViews rebinds name and url by index. updateTeacher appends
 * one entry without touching the others.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dralatro.live.education.R

/**
 * 老师头像界面
 */
class TeachersLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun updateTeachers(teacher: List<Teacher>) {
        // Surplus children are removed from the end, so child i still matches teacher[i]. For
        // example, 5 children and 3 teachers remove indices 4 and then 3.
        if (childCount > teacher.size) {
            // 从后往前移除多余的头像
            for (i in childCount downTo teacher.size + 1) {
                removeViewAt(i - 1)
            }
            updateCurrentViews(teacher)
        } else if (childCount < teacher.size) {
            // Only existing children are rebound here. The loop's range is fixed from the old
            // childCount before any addView runs.
            updateCurrentViews(teacher)
            for (i in childCount until teacher.size) {
                addView(createTeacher(teacher[i].name, teacher[i].url))
            }
        } else {
            updateCurrentViews(teacher)
        }
    }

    /**
     * Needs childCount ≤ teachers.size, which updateTeachers ensures first. Every child must be a
     * TeacherLayout, or the cast throws.
     */
    private fun updateCurrentViews(teachers: List<Teacher>) {
        for (i in 0 until childCount) {
            (getChildAt(i) as TeacherLayout).updateInfo(teachers[i].name, teachers[i].url)
        }
    }

    fun updateTeacher(name: String, url: String) {
        addView(createTeacher(name, url))
    }

    private fun createTeacher(name: String?, imageUrl: String?, imgRadius: Int = 0): TeacherLayout {
        val teacherLayout = View.inflate(context, R.layout.teacher_icon, null) as TeacherLayout
        // imgRadius becomes both width and height of the icon. The default 0 keeps the layout's
        // own size.
        if (imgRadius != 0) {
            teacherLayout.findViewById<ImageView>(R.id.icon).also {
                it.layoutParams = LayoutParams(imgRadius, imgRadius)
            }
        }
        teacherLayout.updateInfo(name, imageUrl)
        return teacherLayout
    }

    data class Teacher(var url: String?, var name: String?)
}
