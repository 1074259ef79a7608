/*
 * Shows one lesson's class results. On every start the activity fetches the record for the current
 * user and the lessonId passed in the launching Intent, and switches the LoadSir layer between
 * loading, empty, error and content states. A successful response fills the summary views and
 * hands the answer list to the nested horizontal adapter, which styles each numbered item from its
 * f_range and, for range 0, its f_correct_status. onCreate must read the Intent and install the
 * adapter before onStart triggers the first refresh, because initDatas casts the RecyclerView
 * adapter.
 */
package com.dralatro.live.education.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kingja.loadsir.core.LoadSir
import com.dralatro.live.education.R
import com.dralatro.live.education.apis.ReportApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ClassCaseBean
import com.dralatro.live.education.util.EmptyCallback
import com.dralatro.live.education.util.ErrorCallback
import com.dralatro.live.education.util.LoadingCallback
import com.dralatro.live.education.util.toTime
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_classcase.*

class ClassCaseActivity : AppCompatActivity(){

    // Empty until parseInt reads the Intent extra, and stays empty if the extra is missing. Its
    // value is sent as is to the request and forwarded to ParseDataActivity.
    var lessonId = ""

    private var disposable: Disposable? = null

    // Wraps classcase_rootview lazily on first use, which is the doOnSubscribe of the first
    // refresh. Tapping a callback page calls refresh again.
    private val loadService by lazy {
        LoadSir.getDefault().register(classcase_rootview){
            refresh()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classcase)
        parseInt()
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Refetches each time the screen returns to the foreground, not only on first creation.
        refresh()
    }

    override fun onStop() {
        // Disposing here drops a pending response, so no callback touches the views of a stopped
        // screen.
        disposable?.dispose()
        super.onStop()
    }

    @SuppressLint("CheckResult")
    internal fun refresh() {
        // Cancels any earlier request so that only the latest response updates the views.
        disposable?.dispose()
        // Personal.uid is parsed with toInt, so a non-numeric uid throws here before the request
        // is built.
        disposable = ReportApi.getClasscase(Personal.uid.toInt(), lessonId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    loadService.showCallback(LoadingCallback::class.java)
                }
                .subscribe(
                        { response ->
                            if(response == null) {
                                // Clears any info from an earlier empty state before showing the
                                // empty page.
                                EmptyCallback.setInfo(null)
                                loadService.showCallback(EmptyCallback::class.java)
                            } else {
                                loadService.showSuccess()
                                initDatas(response.F_data)
                            }
                        },
                        { error ->
                            error.printStackTrace()
                            loadService.showCallback(ErrorCallback::class.java)
                        }
                )
    }

    private fun initDatas(datas: ClassCaseBean?){
        // Set again on each successful load; replacing the listener leaves a single handler.
        check_anasly_data.setOnClickListener {
            Intent(this, ParseDataActivity::class.java).let {
                it.putExtra("lessonId", lessonId)
                startActivity(it)
            }
        }

        // The ring keeps its previous progress when the score is absent.
        datas?.f_score?.let {
            classcase_score_ring.apply {
                progress = it
            }
        }
        testcase_test_accuracy.text = datas?.f_correct_rate
        classcase_ans_ok.text = datas?.f_correct_count.toString()
        classcase_ans_err.text = datas?.f_wrong_count.toString()
        classcase_ans_empty.text = datas?.f_blank_count.toString()
        // Duration is converted with toLong before toTime formats it; a missing duration leaves
        // the text null.
        testcase_test_time.text = datas?.f_duration?.toLong()?.toTime()

        (classcase_recyerview.adapter as ClassCaseResultAdapter).run {
            // The safe cast yields an empty list when the answer list is null or not an ArrayList,
            // so the adapter never holds null.
            answerResults = (datas?.f_answer_list as? ArrayList<ClassCaseBean.FAnswerListBean>) ?: arrayListOf()
        }

        (classcase_recyerview.adapter as ClassCaseResultAdapter).notifyDataSetChanged()
    }

    private fun initView(){
        classcase_back.setOnClickListener {
            finish()
        }

        classcase_recyerview.run {
            // This adapter must be set before any response arrives, because initDatas casts to
            // this type.
            adapter = ClassCaseResultAdapter(this@ClassCaseActivity)
            layoutManager = LinearLayoutManager(this@ClassCaseActivity, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
        }
    }
    private fun parseInt() {
        Personal.updateUserInfoChecked()

        intent?.let {
            // A missing extra falls back to an empty id rather than null.
            lessonId = it.getStringExtra("lessonId") ?: ""
        }
    }

    class ClassCaseResultAdapter(val context: Context) : RecyclerView.Adapter<ClassCaseResultAdapter.ClassCaseViewHolder>() {

        var answerResults = arrayListOf<ClassCaseBean.FAnswerListBean>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassCaseViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_big_answer_result, parent, false)
            return ClassCaseViewHolder(view)
        }

        override fun onBindViewHolder(holder: ClassCaseViewHolder, position: Int) {
            // Range 0 is decided by f_correct_status: -1 and 1 choose their own backgrounds, and
            // any other status falls to the error one. Ranges 1 to 4 choose a background by range
            // alone. Any other range keeps whatever background the recycled holder already had.
            val answer = answerResults[position]
            when(answer.f_range){
                0 -> {
                    when(answer.f_correct_status){
                        -1 -> {
                            holder.answerText.setBackgroundResource(R.drawable.bg_anwser_empty)
                        }
                        1 -> {
                            holder.answerText.setBackgroundResource(R.drawable.bg_anwser_ok)
                        }
                        else -> {
                            holder.answerText.setBackgroundResource(R.drawable.classcase_error)
                        }
                    }
                }
                1 -> {
                    holder.answerText.setBackgroundResource(R.drawable.bg_anwser_ok)
                }
                2 -> {
                    holder.answerText.setBackgroundResource(R.drawable.bg_anwser_good)
                }
                3 -> {
                    holder.answerText.setBackgroundResource(R.drawable.bg_anwser_notgood)
                }
                4 -> {
                    holder.answerText.setBackgroundResource(R.drawable.bg_anwser_hard)
                }
            }
            // The label is the item's order number, set whatever background the branch above
            // chose.
            holder.answerText.text = answer.f_order_num.toString()
        }

        override fun getItemCount(): Int {
            // Counts the list set in initDatas; it is zero until the first successful load.
            return answerResults.size
        }
        inner class ClassCaseViewHolder(view: View) : RecyclerView.ViewHolder(view){
            val answerText:TextView = view.findViewById(cn.dorvemex.live.education.air.R.id.item_answer_view)
        }
    }
}
