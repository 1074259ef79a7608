/*
 * Dialog that fetches recommended courses and shows them in a three-column grid. On sign-up it
 * posts all of those courses for the current user, then swaps to a list of the ordered courses.
 * Callers create it through Builder.build and then call requestCourseRecommend, which calls show()
 * only when the response succeeds, has recommend_flag 1 and a non-empty list. The course ids from
 * that response are joined into coursesStr, the value the sign-up request sends. The loading
 * ProgressBar's visibility serves as the guard against overlapping sign-up requests.
 */
package com.dralatro.live.education.module.credit.wedget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.course.center.adapter.CourseRecommendAdapter
import com.dralatro.live.education.module.course.center.adapter.SignUpCourseAdapter
import com.dralatro.live.education.module.course.introduction.api.CourseApi
import com.dralatro.live.education.module.course.introduction.data.CourseRecommendBean
import com.dralatro.live.education.module.course.introduction.data.SignUpCourseRecommend
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.RefreshUtil
import com.dralatro.live.education.util.applySchedulers
import com.dralatro.live.education.util.setOnclickAnimation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 选课推荐dialog
 */
class CourseRecommendDialog private constructor(private val mBuilder: Builder, @StyleRes private val style: Int) : Dialog(mBuilder.context, style) {
    /**
     * Both adapters are created lazily, on first access inside init.
     */
    private val mCourseCenterAdapter: CourseRecommendAdapter by lazy { CourseRecommendAdapter(mBuilder.context) }
    private val mSignUpCourseAdapter: SignUpCourseAdapter by lazy { SignUpCourseAdapter(mBuilder.context) }
    /**
     * A successful sign-up appends ",uid" to this stored string.
     */
    private val recommend: Preference<String> = Preference.recommend(mBuilder.context)
    /**
     * Comma-joined course ids from the latest accepted recommendation: ids "a", "b", "c" give
     * "a,b,c". It stays empty until a request succeeds.
     */
    private var coursesStr = ""

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_course_recommend)
        setCancelable(true)
        // The back key dismisses the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_enter_course).setOnclickAnimation(true)
        findViewById<Button>(R.id.btn_enter_course).setOnClickListener {
            // Routes to the "main" target with mainId 1 before closing the dialog.
            IDManager.dispatch(mBuilder.context, "main", Bundle().apply {
                putInt("mainId", 1)
            })
            dismiss()
        }

        findViewById<Button>(R.id.btn_sign_up).setOnclickAnimation(true)
        findViewById<Button>(R.id.btn_sign_up).setOnClickListener {
            signUp()
        }

        findViewById<RecyclerView>(R.id.rcv_recommend).apply {
            // Recommended courses are laid out three per row.
            layoutManager = GridLayoutManager(mBuilder.context, 3)
            adapter = mCourseCenterAdapter
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
        }
        findViewById<RecyclerView>(R.id.rcv_course_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = mSignUpCourseAdapter
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
        }
    }

    private fun signUp() {
        signUpCourseRecommend()
    }

    @SuppressLint("CheckResult")
    fun requestCourseRecommend() {
        CourseApi.server.requestCourseRecommend()
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(applySchedulers<CourseRecommendBean>())
            .subscribe({
                // A failed response code ends quietly, without showing the dialog.
                if (!ApiUtils.success(it.F_responseNo)) {
                    return@subscribe
                }
                // An empty list or any flag other than 1 also skips showing.
                if (it.recommend_courses.isEmpty() || it.recommend_flag != 1) {
                    return@subscribe
                }
                mCourseCenterAdapter.data = it.recommend_courses
                mCourseCenterAdapter.notifyDataSetChanged()
                it.recommend_courses.forEachIndexed { index, recommendCourse ->
                    if (index == 0) {
                        // The first id overwrites the old value instead of appending to it, so
                        // calling the request again does not pile up ids from earlier calls.
                        coursesStr = recommendCourse.course_id
                    } else {
                        coursesStr = "$coursesStr,${recommendCourse.course_id}"
                    }
                }
                show()
            }, {
                // Network errors are only printed and the dialog stays hidden.
                it.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    private fun signUpCourseRecommend() {
        val viewSignUpLoading = findViewById<ProgressBar>(R.id.view_sign_up_loading)
        // A visible spinner means a sign-up call is in flight, so repeated taps are ignored.
        if (viewSignUpLoading.visibility == View.VISIBLE) {
           return
        }

        CourseApi.server.signUpCourseRecommend(Personal.uid, coursesStr)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(applySchedulers<SignUpCourseRecommend>())
            .doOnSubscribe {
                // The spinner appears at subscription, before the request runs, which arms the
                // guard above.
                val viewSignUpLoading = findViewById<ProgressBar>(R.id.view_sign_up_loading)
                viewSignUpLoading.visibility = View.VISIBLE
            }
            .subscribe({
                if (ApiUtils.success(it.F_responseNo)) {
                    val clCourseList = findViewById<ConstraintLayout>(R.id.cl_course_list)
                    clCourseList.visibility = View.VISIBLE

                    val clCourseRecommend = findViewById<ConstraintLayout>(R.id.cl_course_recommend)
                    // INVISIBLE hides the recommendation panel but keeps its layout space.
                    clCourseRecommend.visibility = View.INVISIBLE
                    mSignUpCourseAdapter.update(it.ordered_courses)
                    // If the stored value was "x", it becomes "x,uid".
                    recommend.value = "${recommend.value},${Personal.uid}"
                    RefreshUtil.orderCourse()
                }
                // The spinner is hidden whatever the response code, so a failed sign-up can be
                // retried.
                val viewSignUpLoading = findViewById<ProgressBar>(R.id.view_sign_up_loading)
                viewSignUpLoading.visibility = View.GONE
            }, {
                // The error path also clears the spinner, or later taps would stay blocked.
                val viewSignUpLoading = findViewById<ProgressBar>(R.id.view_sign_up_loading)
                viewSignUpLoading.visibility = View.GONE
                it.printStackTrace()
            })
    }

    class Builder(val context: Context) {

        /**
         * The Builder holds only the context, and the style defaults to R.style.alert_dialog.
         */
        fun build(@StyleRes style: Int = R.style.alert_dialog): CourseRecommendDialog {
            return CourseRecommendDialog(this, style)
        }
    }
}
