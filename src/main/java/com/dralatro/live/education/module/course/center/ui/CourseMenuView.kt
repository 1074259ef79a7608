package com.dralatro.live.education.module.course.center.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.config.Subjects
import com.dralatro.live.education.data.GradeSubjectItem
import com.dralatro.live.education.data.PushMessageBean
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.module.statistics.ClientLogManager
import com.dralatro.live.education.util.Grades
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.RxBus
import com.dralatro.live.education.util.gson
import com.dralatro.live.education.util.getUserTypeText
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.widget.GradeChooseDialog
import com.dralatro.live.education.widget.GradeChooseOldDialog
import com.dralatro.live.education.widget.MoreMenuView
import com.dralatro.utils.ToastUtil

import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.layout_course_main_tab.view.*

import timber.log.Timber

/**
 * Bottom tab bar with three tabs, a grade/subject button and a "more" popup menu; tab clicks and
 * grade changes are passed on to listener.
 */
class CourseMenuView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs), View.OnClickListener, GradeChooseDialog.GradeChangedListener, GradeChooseOldDialog.GradeChangedListener {

    private var mGradeChooseOldDialog: GradeChooseOldDialog? = null

    private lateinit var mSubject: Preference<String>
    private lateinit var mGrade : Preference<String>
    private var mMoreMenuView: MoreMenuView? = null
    private var mMoreMenuViewShowing = false

    var listener: CourseTabListener? = null

    init {
        // Throws if the view is built with a null context.
        mGrade = Preference.grade(context!!)
        mSubject = Preference.subject(context)

        View.inflate(context, R.layout.layout_course_main_tab, this)

        this.menu_course_center.setOnclickAnimation(true)
        this.menu_course.setOnclickAnimation(true)
        this.menu_find.setOnclickAnimation(true)

        // Tab 0 starts selected, matching the default of checkoutMenuState.
        this.menu_course_center.isSelected = true

        this.menu_course_center.setOnClickListener(this)
        this.menu_course.setOnClickListener(this)
        this.menu_find.setOnClickListener(this)

        initGradeSubject()
        initPopMenu()
    }

    fun showGradeFilter(show: Boolean) {
        if (show) {
            this.btn_grade.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the button's space, so the other tabs do not shift.
            this.btn_grade.visibility = View.INVISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initGradeSubject() {
        // Both preferences hold a JSON GradeSubjectItem; only its id is used for the label.
        var subject = gson.fromJson(mSubject.value, GradeSubjectItem::class.java).id
        var grade = gson.fromJson(mGrade.value, GradeSubjectItem::class.java).id
        // Built once and reused on every click of the grade button.
        mGradeChooseOldDialog = GradeChooseOldDialog(context, this)

        val btnGrade = this.btn_grade
        btnGrade.text = "${Grades.toString(grade)}\n${Subjects.fromRaw(subject)}"

        btnGrade.setOnClickListener {
            mGradeChooseOldDialog?.show()
        }
    }

    fun setUserType(type: Int) {
        val text = getUserTypeText(context, type)
        // Empty text leaves the label's visibility as it was; it is never hidden here.
        if (text.isNotEmpty()) {
            this.tv_user_type.visibility = View.VISIBLE
            this.tv_user_type.text = text
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onGradeSubjectChanged(grade: Int, subject: Int) {
        // Same "grade newline subject" format as initGradeSubject.
        this.btn_grade.text = "${Grades.toString(grade)}\n${Subjects.fromRaw(subject)}"
        listener?.onGradeSubjectChanged(grade, subject)
    }

    private fun initPopMenu() {
        // a push message shows the unread-message badge
        RxBus.getInstance().register(PushMessageBean::class.java).subscribeBy(onError = {
            Timber.e("receive push message error:${it.localizedMessage}")
        }, onNext = {
            val activity = context as? Activity
            activity?.runOnUiThread {
                this.is_receive_message.visibility = View.VISIBLE
            }
        })

        mMoreMenuView = MoreMenuView(context)
        //设置"更多"菜单项
        mMoreMenuView?.setMoreMenuItems(resources.getStringArray(R.array.more_setting_items),
                arrayOf(R.drawable.ic_menu_message, R.drawable.ic_menu_order,
                R.drawable.ic_error_report, R.drawable.ic_function))

        // Positions follow the order of more_setting_items and the icon array, which must stay
        // aligned.
        mMoreMenuView?.setOnItemSelectedListener(object : MoreMenuView.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                if (isFastDoubleClick()) {
                    return
                }

                // Every item, the error report included, needs a logged-in user.
                if (!Personal.isLogged) {
                    ToastUtil.showToast(context, "请先登录个人中心")
                    return
                }
                when (position) {
                    0 -> {
                        IDManager.dispatch(context, "message")
                        // Opening messages clears the unread badge.
                        this@CourseMenuView.is_receive_message.visibility = View.GONE
                    }
                    1 -> {
                        IDManager.dispatch(context, "order")
                    }
                    2 -> {
                        // The report is only sent when the network is reachable; otherwise a tip
                        // is shown.
                        if (Helper.isNetworkReachable(context)) {
                            ClientLogManager.report()
                            ToastUtil.showToast(context, "错误报告已提交，感谢您的合作")
                        } else {
                            ToastUtil.showToast(context, R.string.connectivity_tip)
                        }
                    }
                    3 -> {
                        IDManager.dispatch(context, "function_intro")
                    }
                }
            }
        })

        // A dismiss from outside the menu resets the flag, so the next button press shows the menu
        // again instead of dismissing it.
        mMoreMenuView?.setOnDismissListener {
            mMoreMenuViewShowing = false
        }
        this.btn_menu.setOnClickListener {
            if (isFastDoubleClick())
                return@setOnClickListener
            if (mMoreMenuViewShowing) {
                mMoreMenuViewShowing = false
                mMoreMenuView?.dismiss()
            } else {
                mMoreMenuViewShowing = true
                mMoreMenuView?.let {
                    // Placed 120dp from the start and 60dp from the bottom.
                    it.showAtLocation(this.btn_menu, Gravity.START or Gravity.BOTTOM, 120.dp2Px(context), 60.dp2Px(context))
                }
            }
        }
    }

    /**
     * 0, 1 and 2 select a tab, matching onMenuTabClick; any other value leaves all tabs
     * unselected.
     */
    fun checkoutMenuState(position: Int) {
        this.menu_course_center.isSelected = false
        this.menu_course.isSelected = false
        this.menu_find.isSelected = false

        when (position) {
            0 -> {
                this.menu_course_center.isSelected = true
            }
            1 -> {
                this.menu_course.isSelected = true
            }
            2 -> {
                this.menu_find.isSelected = true
            }
        }
    }

    override fun onClick(v: View?) {
        // Stops the clicked tab's frame animation, if its image is an AnimationDrawable.
        val drawable = (v as? ImageView)?.drawable
        (drawable as? AnimationDrawable)?.stop()

        // Clearing all tabs first keeps exactly one of them selected.
        this.menu_course_center.isSelected = false
        this.menu_course.isSelected = false
        this.menu_find.isSelected = false

        when (v) {
            this.menu_course_center -> {
                listener?.onMenuTabClick(0)
                this.menu_course_center.isSelected = true
            }
            this.menu_course -> {
                listener?.onMenuTabClick(1)
                this.menu_course.isSelected = true
            }
            this.menu_find -> {
                listener?.onMenuTabClick(2)
                this.menu_find.isSelected = true
            }
        }
    }

    interface CourseTabListener {
        fun onMenuTabClick(position: Int)

        fun onGradeSubjectChanged(grade: Int, subject: Int)
    }
}
