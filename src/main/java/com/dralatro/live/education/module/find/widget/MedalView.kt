/*
 * Shows the logged-in student's profile header (name, avatar, level, experience, credit, PK tier,
 * worn medals) above two switchable tabs: an assignment list and a grid of received medals.
 * refresh() starts three independent Rx requests plus the attendance check, and each result is
 * applied on the main thread. The profile response is copied into Personal, and the header text is
 * always redrawn from Personal, so earlier values survive a failure. Loading views show spinners
 * or errors only while their adapter is empty. Dialogs are built once in init, adapter and dialog
 * callbacks call refresh(), and retry is handed to listener.
 */
package com.dralatro.live.education.module.find.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.credit.wedget.CreditDialog
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.find.api.UserApi
import com.dralatro.live.education.module.find.widget.dialog.UserLevelDialog
import com.dralatro.live.education.module.medal.adapter.AssignmentAdapter
import com.dralatro.live.education.module.medal.adapter.MedalAdapter
import com.dralatro.live.education.module.medal.api.MedalApi
import com.dralatro.live.education.module.medal.data.MedalBean
import com.dralatro.live.education.module.medal.widget.MedalDialog
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.widget.PrettyLoadingView
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_medal.view.*
import java.util.ArrayList

/**
 *
 * Description:勋章视图
 *
 */
class MedalView
constructor(context: Context?, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs),
        PrettyLoadingView.LoadingListener,
        MedalDialog.MedalDialogListener,
        MedalAdapter.MedalAdapterListener,
        AssignmentAdapter.AssignmentAdapterListener{

    // Created lazily on first access, which happens in init when it is attached to rcv_medal;
    // context!! throws if the view was built with a null context.
    private val mMedalAdapter by lazy {
        MedalAdapter(context!!)
    }
    private val mAssignmentAdapter by lazy {
        // This view is passed as the adapter's listener, so its callbacks land in the overrides at
        // the bottom.
        AssignmentAdapter(context!!,this)
    }
    // The three dialogs are assigned once in init and reused for every click rather than rebuilt.
    private var mMedalDialog:MedalDialog? = null
    private var mUserLevelDialog:UserLevelDialog? = null
    private var mCreditDialog:CreditDialog? = null

    // Receives onRefreshAllViews when either loading view asks for a retry; while null, retry does
    // nothing.
    var listener:MedalListener? = null

    var launched = false

    init {
        // Must run before any synthetic view reference below, since those resolve against the
        // children inflated here.
        View.inflate(context, R.layout.layout_medal,this)
        iv_avatar.setOnclickAnimation(true)
        iv_avatar.setOnClickListener {
            mUserLevelDialog?.show()
        }
        view_assignment_loading.listener  = this
        view_medal_loading.listener  = this

        mMedalDialog = MedalDialog.Builder(context,this).build()
        mCreditDialog = CreditDialog.Builder(context!!).build()
        mUserLevelDialog = UserLevelDialog.Builder(context).build()

        // The two tab handlers are mirror images: selecting one title deselects the other and
        // swaps which container is visible, so a change to one must be matched in the other.
        tv_assignment_title.setOnClickListener {
            tv_assignment_title.isSelected = true
            tv_medal_title.isSelected = false
            cl_assignment.visibility = View.VISIBLE
            cl_medal_received.visibility = View.GONE
        }
        tv_medal_title.setOnClickListener {
            tv_assignment_title.isSelected = false
            tv_medal_title.isSelected = true
            cl_assignment.visibility = View.GONE
            cl_medal_received.visibility = View.VISIBLE
        }
        btn_credit_desc.setOnclickAnimation(true)
        btn_credit_desc.setOnClickListener {
            mCreditDialog?.show()
        }

        // The assignment tab starts out selected.
        tv_assignment_title.isSelected = true
        tv_medal_title.isSelected = false
        rcv_assignment.layoutManager = LinearLayoutManager(context)
        rcv_assignment.adapter = mAssignmentAdapter
        // Received medals are laid out three per row.
        rcv_medal.layoutManager = GridLayoutManager(context,3)
        rcv_medal.adapter = mMedalAdapter
    }

    // The three requests run in parallel with no ordering between them, and each one updates only
    // its own section.
    fun refresh(){
        requestStudentProfile()
        requestMedalAssignment()
        requestReceivedMedal()
        view_attendance.checkAttendStatus()
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestStudentProfile() {
        // When not logged in, nothing is requested and the header keeps whatever it showed before.
        if (Personal.isLogged) {
            tv_name.text = Personal.name
            // An empty avatar URL skips loading, leaving the current image in iv_avatar.
            if (Personal.avatar.isNotEmpty()) {
                Picasso.with(context)
                        .load(Personal.avatar)
                        .placeholder(R.drawable.ic_dralatro_avatar)
                        .transform(CircleImageTransform)
                        .error(R.drawable.ic_dralatro_avatar)
                        .into(iv_avatar)
            }
            // The returned Disposable is not kept, which is why CheckResult is suppressed.
            UserApi.server
                    .requestUserProfile()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // On a non-success code nothing is copied into Personal, but the text
                        // views below are still redrawn from its earlier values.
                        if (ApiUtils.success(it.F_responseNo)) {
                            Personal.level.value = it.level.level
                            Personal.exp.value = it.level.current
                            Personal.credit.value = it.credit
                            // A blank season segment name falls back to a fixed default tier
                            // label.
                            Personal.pkLevelName.value = if (it.current_season_segment.name.isEmpty())"童生"
                            else it.current_season_segment.name
                            Personal.pkLevel.value = it.current_season_segment.stars_num
                            // For example, range_start 100 and range_end 200 give "100-200".
                            Personal.expRange.value = "${it.level.range_start}-${it.level.range_end}"
                            Personal.plus.value = it.membership.membership_status
                            showReceivedMedal(it.wearing_medals)
                            mUserLevelDialog?.updateUserInfo(it.membership)
                            // The VIP badge shows only when membership_status is exactly 1; any
                            // other value hides it.
                            tv_vip.visibility =
                            if (it.membership.membership_status != 1) View.GONE else View.VISIBLE
                        }
                        tv_exp.text = "${Personal.exp.value}"
                        tv_credit.text = "${Personal.credit.value}"
                        tv_pk_name.text = Personal.pkLevelName.value
                        tv_rank.text = "Lv.${Personal.level.value}"
                    },Consumer {
                        tv_rank.text = "Lv.${Personal.level.value}"
                        tv_exp.text = "${Personal.exp.value}"
                        tv_credit.text = "${Personal.credit.value}"
                        tv_pk_name.text = Personal.pkLevelName.value
                        it.printStackTrace()
                    })
        }
    }

    @SuppressLint("CheckResult")
    private fun requestMedalAssignment(){
        if (Personal.isLogged) {
            MedalApi
                    .server
                    .requestMedalAssignment(Personal.uid)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // The spinner appears only on a first load, so a reload over existing
                        // items is silent.
                        if (mAssignmentAdapter.itemCount == 0){
                            view_assignment_loading.loading()
                        }
                    }
                    .subscribe(Consumer {
                        // A failed response code with items already shown leaves both the list and
                        // the loading view unchanged.
                        if (ApiUtils.success(it.response_code)){
                            mAssignmentAdapter.notify(it.medals)
                            view_assignment_loading.success()
                        }else if (mAssignmentAdapter.itemCount == 0){
                            view_assignment_loading.error()
                        }
                    },Consumer {
                        if (mAssignmentAdapter.itemCount == 0){
                            view_assignment_loading.error()
                        }
                        it.printStackTrace()
                    })
        }
    }

    @SuppressLint("CheckResult")
    private fun requestReceivedMedal(){
        if (Personal.isLogged) {
            MedalApi.server
                    .requestReceivedMedal()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        if (mMedalAdapter.itemCount == 0) {
                            view_medal_loading.loading()
                        }
                    }
                    .subscribe({
                        // The adapter is updated before the empty check, so the empty state
                        // reflects this response rather than the previous item count.
                        if (ApiUtils.success(it.response_code)) {
                            // This view is passed as the adapter's listener for medal callbacks.
                            mMedalAdapter.update(it.medals,this)
                            if (it.medals.isEmpty())view_medal_loading.empty("暂无勋章")
                            else view_medal_loading.success()
                        } else if (mMedalAdapter.itemCount == 0) {
                            view_medal_loading.error()
                        }
                    },{
                        if (mMedalAdapter.itemCount == 0) {
                            view_medal_loading.error()
                        }
                        it.printStackTrace()
                    })
        }
    }

    // The touch listener below does not call performClick, hence the ClickableViewAccessibility
    // suppression.
    @SuppressLint("ClickableViewAccessibility")
    private fun showReceivedMedal(medals:ArrayList<MedalBean>){
        // The strip is rebuilt from scratch on every profile response.
        ll_medal.removeAllViews()
        // The return inside forEach is a non-local return from showReceivedMedal, so later medals
        // are skipped even if they have thumbnails: [a, b without thumbnail, c] shows only a.
        medals.forEach { bean ->
            // stops at four medals or at the first one without a thumbnail
            if (ll_medal.childCount == 4 || bean.thumbnail_url.isEmpty())return
            val imageView = ImageView(context)
            // The size is 50 and the margin 8, each scaled by density; at density 3.0 the image is
            // 150 px square with a 24 px end margin.
            imageView.layoutParams = LinearLayout.LayoutParams((50 * EducationApplication.density).toInt(),
                    (50 * EducationApplication.density).toInt()).apply {
                marginEnd = (8 * EducationApplication.density).toInt()
            }
            // Each image keeps its own x and y; these hold the raw screen position of the last
            // touch so the dialog can open from it.
            var x = 0f
            var y = 0f
            imageView.setOnclickAnimation(true)
            imageView.setOnClickListener {
                mMedalDialog?.showDialog(bean,x,y)
            }
            imageView.setOnTouchListener { _, event ->
                x = event.rawX
                y = event.rawY
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the coordinates are recorded.
                false
            }
            Picasso.with(context)
                    .load(bean.thumbnail_url)
                    .into(imageView)
            ll_medal.addView(imageView)
        }
    }

    // Implemented by the host to reload every view, not just this one.
    interface  MedalListener{
        fun onRefreshAllViews()
    }

    // Any medal state change reloads every section, including the profile header, not just the
    // medal list.
    override fun onMedalStateChange() {
        refresh()
    }

    // Shared by both loading views, so a retry on either one goes to the host rather than to
    // refresh().
    override fun loadRetry() {
        listener?.onRefreshAllViews()
    }

    // A newly received medal reloads all sections so the profile, assignments and medal grid stay
    // consistent.
    override fun onReceivedMedal() {
        refresh()
    }
}
