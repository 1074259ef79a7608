/*
 * Shows a read-only review of a lesson's practice questions, pairing a swipeable question pager
 * with an answer-sheet list that colours each question by its graded result. On creation, the
 * lesson id is read from the intent. The question list is then fetched, and only after it arrives
 * is the user's answer statistics fetched. Only then are the pager adapter and the sheet states
 * built. Every way of navigating (sheet taps, swipes, the previous and next buttons, and the
 * adapter's change callback) ends in posting a change to the shared position field followed by
 * updateQuestion. That call re-derives every sheet state and refreshes the header, score panel and
 * media decoder for the page shown.
 */
package com.dralatro.live.education.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.bean.Words
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

import com.dralatro.live.education.R
import com.dralatro.live.education.adapter.HomeworkExerciseAnsAdapter
import com.dralatro.live.education.adapter.HomeworkPagerAdapter
import com.dralatro.live.education.adapter.OnPageControlListener
import com.dralatro.live.education.apis.LiveApis
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.HomeworkExerciseAnsBean
import com.dralatro.live.education.util.gson
import com.dralatro.live.education.util.QuestionUtils
import com.dralatro.live.education.widget.MyViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_parse_data.*

class ParseDataActivity : AppCompatActivity(), MyViewPager.OnPageChangeListener {

    // Each _SEL code is its base code plus one, and marks the same result on the currently
    // selected question, so the sheet adapter can draw both a result and a highlight from one int.
    companion object {
        val NULL_STATE = 0x0100             // 未作答
        val NULL_STATE_SEL = 0x0101             // 未作答
        val SUCC_STATE = 0x0104             // 回答正确
        val SUCC_STATE_SEL = 0x0105             // 回答正确
        val ERROR_STATE = 0x0106      // 回答错误
        val ERROR_STATE_SEL = 0x0107      // 回答错误
        val GOOD_STATE = 0x0108      // 优

        val GOOD_STATE_SEL = 0x0109      // 优

        val NOTBAD_STATE = 0x1010             // 良
        val NOTBAD_STATE_SEL = 0x1011             // 良
        val BAD_STATE = 0x1012             // 差
        val BAD_STATE_SEL = 0x1013             // 差
    }

    // The array order defines the page indices used by the pager, position and ansArray alike; it
    // stays null until the first request succeeds, so most readers use safe calls.
    var data: Array<EBagQuestion>? = null
    private var isSpoken = false

    var mPagerAdapter: HomeworkPagerAdapter ?= null

    // Current page index shared by navigation, media control and the header; it is always changed
    // inside a handle.post block together with the pager's currentItem.
    var position = 0
    var userAnswer : List<AnswerBean>? = null
    var lessonId = ""
    var myAnswer = ""
    // Backing list of the answer-sheet adapter; entry i is expected to describe data[i], and
    // updateQuestion only rewrites statuses in place.
    var ansArray = arrayListOf<HomeworkExerciseAnsBean>()
    // Created on the main thread during activity construction, so posted navigation runs on the UI
    // thread after the current click or page callback returns.
    private val handle = Handler()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parse_data)

        parseIntent()

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any in-flight question or statistics request, so their callbacks
        // cannot touch views after destruction.
        disposables.dispose()
        mPagerAdapter?.getDecoder(position)?.onDestory()
    }

    override fun onPause() {
        super.onPause()
        // Only the decoder of the page currently shown is paused; other pages' decoders are not
        // touched.
        mPagerAdapter?.getDecoder(position)?.pausePlay()
    }

    @SuppressLint("CheckResult")
    private fun refresh() {
        // First step of loading: the answer request in fetchAns is only issued after this list is
        // stored, because the sheet and adapter index into data. A failure is only printed, so the
        // screen stays empty with no retry.
        disposables.add(LiveApis.server.getLivePractices(lessonId, Personal.uid.toInt())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The raw practice list goes through QuestionUtils.dealWithQuestion before
                    // being stored, so page indices follow its output rather than the server
                    // order.
                    data = QuestionUtils.dealWithQuestion(it.F_data?.F_practice_list?.toList()).toTypedArray()
                    fetchAns()
                }, {
                    it.printStackTrace()
                }))
    }

    @SuppressLint("CheckResult")
    private fun fetchAns() {
        disposables.add(LiveApis.server.getLivePracticesStatistic(lessonId, Personal.uid.toInt())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The countdown views are hidden once answers arrive, since this screen only
                    // reviews results.
                    findViewById<TextView>(R.id.countDown)!!.visibility = View.GONE
                    findViewById<View>(R.id.countDown_line)!!.visibility = View.GONE

                    userAnswer = it.F_data?.answer
                    // The sheet is built before the pager adapter exists; updateQuestion later
                    // runs with both in place.
                    initAnsView(it.F_data?.answer)
                    mPagerAdapter = HomeworkPagerAdapter(data?.toList(), userAnswer?.toList(),false,false)
                    mPagerAdapter?.setOnControlListener(object : OnPageControlListener {
                        override fun onChanged() {
                            // A change reported by a page advances to the next question through
                            // the same posted path as the next button.
                            next()
                        }

                        override fun onMusicPlay() {
                        }

                        override fun onMusicPause() {
                        }

                        override fun onReplayClick() {
                        }

                        override fun onStartClick(words: String) {
                        }

                        override fun onStopClick() {
                        }
                    })
                    exercise_viewpager!!.adapter = mPagerAdapter
                    exercise_viewpager!!.setOnPageChangeListener(this)
                    // An offscreen limit of 0 is below ViewPager's minimum of 1 in the standard
                    // implementation; the call is kept as written.
                    exercise_viewpager!!.offscreenPageLimit = 0


                    // Called once directly because setting the adapter does not trigger
                    // onPageSelected for the first page.
                    updateQuestion()
                }, {
                    it.printStackTrace()
                }))

    }

    fun initAnsView(fDatas: List<AnswerBean>?) {
        ansArray = arrayListOf()
        data?.forEachIndexed { index, question ->
            var id = if (data?.get(index)?.myRelationData != null) {
                data?.get(index)?.myRelationData?.exam_resource_id
            } else {
                data?.get(index)?.exam_resource_id
            }
            var status = 0
            var mRange = 0
            // If several answers share the id, the last one wins, since each match overwrites
            // status and range.
            userAnswer?.filter { it.exam_resource_id == id }?.forEach {
                status = it.correct_status
                mRange = it.range
            }
            // A range of 0 means the answer was graded only by correct_status; ranges 1 to 4 map
            // directly to a grade state. Any other range adds no entry for that index. Example:
            // range 0 with status -1 gives NULL_STATE, while range 3 gives NOTBAD_STATE whatever
            // its status.
            when (mRange) {
                0 -> {
                    when (status) {
                        -1 -> {
                            ansArray.add(HomeworkExerciseAnsBean(index, NULL_STATE, false))
                        }
                        1 -> {
                            ansArray.add(HomeworkExerciseAnsBean(index, SUCC_STATE, false))
                        }
                        else -> {
                            ansArray.add(HomeworkExerciseAnsBean(index, ERROR_STATE, false))
                        }
                    }
                }
                1 -> {
                    ansArray.add(HomeworkExerciseAnsBean(index, SUCC_STATE, false))
                }
                2 -> {
                    ansArray.add(HomeworkExerciseAnsBean(index, GOOD_STATE, false))
                }
                3 -> {
                    ansArray.add(HomeworkExerciseAnsBean(index, NOTBAD_STATE, false))
                }
                4 -> {
                    ansArray.add(HomeworkExerciseAnsBean(index, BAD_STATE, false))
                }
            }
        }
        (homework_ans_list.adapter as HomeworkExerciseAnsAdapter).datas = ansArray
        // The cast assumes initViews has installed a HomeworkExerciseAnsAdapter, which it does
        // before refresh starts.
        homework_ans_list.adapter?.notifyDataSetChanged()
    }

    fun page(position: Int) {
        // Posted so that the pager and sheet are not changed from inside their own callbacks;
        // onPageSelected calling this after a swipe re-sets the same item.
        handle.post {
            // Must run before position is reassigned: cancelMediaplay stops the decoder at the old
            // position while looking at the new question's role and category.
            cancelMediaplay(position)
            this.position = position

            exercise_viewpager!!.currentItem = position
            updateQuestion()
        }
    }

    private fun cancelMediaplay(newPosition: Int) {
        // An out-of-range or empty target silently skips stopping media, leaving the old page's
        // decoder running.
        if (data.isNullOrEmpty() || newPosition < 0 || newPosition >= data!!.size) return
        val question = data!![newPosition]
        // Role 1 with category 59 gets a full stop; every other target question only pauses the
        // current decoder.
        if (question.role == 1 && question.category == 59) {
            mPagerAdapter?.getDecoder(position)?.onStop()
        } else {
            mPagerAdapter?.getDecoder(position)?.pausePlay()
        }
    }

    private fun initViews() {
        // The sheet's item taps feed page(), so tapping entry i shows question i.
        val adapter = HomeworkExerciseAnsAdapter(this@ParseDataActivity)
        adapter.setOnItemClickListener(object : HomeworkExerciseAnsAdapter.OnItemClickListener {
            override fun onListener(position: Int) {
                page(position)
            }
        })
        homework_ans_list.layoutManager = LinearLayoutManager(this@ParseDataActivity)
        homework_ans_list.adapter = adapter

        previous.setOnClickListener {
            previous()
        }

        next.setOnClickListener {
            next()
        }

        back_up.setOnClickListener {
            finish()
        }
        // Loading starts only after every view is wired, so responses never find a missing adapter
        // or listener.
        refresh()
    }

    fun previous() {
        handle.post {
            // Guard is evaluated when the post runs, so two quick taps both see the updated
            // position and cannot go below 0.
            if (position <= 0) {
                return@post
            }
            cancelMediaplay(position - 1)
            position--
            exercise_viewpager!!.currentItem = position
            updateQuestion()
        }
    }

    fun next() {
        handle.post {
            // Stops at the last question; with data still null, next does nothing.
            if (data.isNullOrEmpty() || position >= data!!.size - 1) {
                return@post
            }
            cancelMediaplay(position + 1)
            position++
            exercise_viewpager!!.currentItem = position

            if (data.isNullOrEmpty() || position >= data!!.size) {
                return@post
            }
            updateQuestion()
        }
    }

    fun updateQuestion() {
        // Iterates over ansArray, not data, and looks up data[i], so the two lists are assumed to
        // line up one to one.
        for (i in ansArray.indices) {
            var id: String? = ""
            if (data != null) {
                id = if (data?.get(i)?.myRelationData != null) {
                    data?.get(i)?.myRelationData?.exam_resource_id
                } else {
                    data?.get(i)?.exam_resource_id
                }
            }
            var answer = ""
            var status = 0
            var mRange = 0
            // Same last-match rule as initAnsView, but here range 0 is split by whether the answer
            // text is empty, not by status -1. Example: range 0, answer "", status 1 still shows
            // NULL_STATE.
            userAnswer?.filter { it.exam_resource_id == id }?.forEach {
                answer = it.answer
                status = it.correct_status
                mRange = it.range
            }
            when (mRange) {
                0 -> {
                    if (answer == "") {
                        ansArray[i].status = if (i == position) {
                            NULL_STATE_SEL
                        } else {
                            NULL_STATE
                        }
                    } else {
                        if (status == 1) {
                            ansArray[i].status = if (i == position) {
                                SUCC_STATE_SEL
                            } else {
                                SUCC_STATE
                            }
                        } else {
                            ansArray[i].status = if (i == position) {
                                ERROR_STATE_SEL
                            } else {
                                ERROR_STATE
                            }
                        }
                    }
                }
                1 -> {
                    ansArray[i].status = if (i == position) {
                        SUCC_STATE_SEL
                    } else {
                        SUCC_STATE
                    }
                }
                2 -> {
                    ansArray[i].status = if (i == position) {
                        GOOD_STATE_SEL
                    } else {
                        GOOD_STATE
                    }
                }
                3 -> {
                    ansArray[i].status = if (i == position) {
                        NOTBAD_STATE_SEL
                    } else {
                        NOTBAD_STATE
                    }
                }
                4 -> {
                    ansArray[i].status = if (i == position) {
                        BAD_STATE_SEL
                    } else {
                        BAD_STATE
                    }
                }
            }
        }

        // A missing current question or flag counts as not spoken.
        val isSpoken = data?.get(position)?.isSpoken ?: 0

        if (isSpoken > 0) {
            spoken_Score?.visibility = View.VISIBLE
            type_easy?.visibility = View.GONE
            type_mid?.visibility = View.GONE
            type_diff?.visibility = View.GONE
            difficulty?.visibility = View.GONE
            // These locals shadow the userAnswer and myAnswer fields, so the fields are not
            // changed here.
            var userAnswer: AnswerBean? = null
            var myAnswer = ""
            this.userAnswer?.let {
                // Unlike the sheet, the spoken answer is matched only by the question's own
                // exam_resource_id, ignoring relation data.
                this.userAnswer?.filter { bit -> bit.exam_resource_id == data?.get(position)?.exam_resource_id }
                        ?.forEach {
                            userAnswer = it
                            // The matched answer is handed to the decoder as its JSON text; with
                            // no match it stays the empty string.
                            myAnswer = gson.toJson(it)
                        }
            }
            spoken_Score?.setDatas(with(userAnswer) { userAnswer?.integrity },
                    with(userAnswer) { userAnswer?.pron },
                    with(userAnswer) { userAnswer?.fluency },
                    with(userAnswer) { userAnswer?.total_score })
            val wordScores = userAnswer?.word_scores
            // Fall back to a placeholder word when no word scores are present
            val wordList: ArrayList<Words> = if (wordScores.isNullOrEmpty()) {
                arrayListOf(Words("test", 0))
            } else {
                // The cast requires the bean's word list to be an ArrayList at runtime, otherwise
                // a ClassCastException is thrown.
                wordScores as ArrayList<Words>
            }
            mPagerAdapter?.getDecoder(position)?.setUserSpokenSocre(myAnswer,
                    wordList,
                    true,
                    0)

        } else {
            spoken_Score?.visibility = View.GONE
            type_easy?.visibility = View.VISIBLE
            type_mid?.visibility = View.VISIBLE
            type_diff?.visibility = View.VISIBLE
            difficulty?.visibility = View.VISIBLE
        }
        // Called for every page after the score is set, spoken or not, so the decoder at the new
        // position is always re-connected.
        mPagerAdapter?.getDecoder(position)?.onConnect()


        homework_ans_list.adapter?.notifyDataSetChanged()
        // The header is refreshed last, after position and the sheet states are final.
        updateQuestionDes()
    }

    @SuppressLint("ResourceType")
    fun updateQuestionDes() {
        /**
         * 题目信息更新
         */
        var currentDifficulty = data?.get(position)?.difficulty

        // Exactly one difficulty tag is highlighted: 6 selects the middle tag, 8 the hardest, and
        // any other value, including null, the easiest.
        if (currentDifficulty == 6) {
            type_diff.setBackgroundResource(R.drawable.homework_type_normal)
            type_mid.setBackgroundResource(R.drawable.homework_type_select)
            type_easy.setBackgroundResource(R.drawable.homework_type_normal)
        } else if (currentDifficulty == 8) {
            type_diff.setBackgroundResource(R.drawable.homework_type_select)
            type_mid.setBackgroundResource(R.drawable.homework_type_normal)
            type_easy.setBackgroundResource(R.drawable.homework_type_normal)
        } else {
            type_diff.setBackgroundResource(R.drawable.homework_type_normal)
            type_mid.setBackgroundResource(R.drawable.homework_type_normal)
            type_easy.setBackgroundResource(R.drawable.homework_type_select)
        }
        var num = resources.getString(R.string.homework_num)
        // The pattern comes from the homework_num resource and is filled with the 1-based page and
        // the total; for position 0 of 10 questions the arguments are 1 and 10.
        num = String.format(num, position + 1, data?.size)
        val spannableString = SpannableString(num)
        // Only the first two characters get the 27 dp size, regardless of how many digits the page
        // number has.
        spannableString.setSpan(AbsoluteSizeSpan(27, true), 0, 2, Spannable
                .SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.num).text = spannableString


        // Role 1 is checked before the spoken flag, so a role 1 question never gets the spoken
        // label.
        if (data?.get(position)?.role == 1) {
            if (data?.get(position)?.category == 28) {
                findViewById<TextView>(R.id.type).text = "阅读理解"
            } else {
                findViewById<TextView>(R.id.type).text = resources.getString(R.string.big_question)
            }
        } else if ((data?.get(position)?.isSpoken?:0) >= 1) {
            findViewById<TextView>(R.id.type).text = resources.getString(R.string.spoken)
        } else {
            val type = data?.get(position)?.type;
            when (type) {
                101 -> findViewById<TextView>(R.id.type).text = resources.getString(R.string.single_choice)
                102 -> findViewById<TextView>(R.id.type).text = resources.getString(R.string.multiple_choice)
                103 -> findViewById<TextView>(R.id.type).text = resources.getString(R.string.judge)
                201 -> findViewById<TextView>(R.id.type).text = resources.getString(R.string.fillblack)
                // For type 203 with a category other than 67, the label shows the unknown text.
                203 -> if (data?.get(position)?.category == 67) {
                    findViewById<TextView>(R.id.type).text = "作文题"
                } else {
                    findViewById<TextView>(R.id.type).text = resources.getString(R.string.unknown)
                }
                else -> findViewById<TextView>(R.id.type).text = resources.getString(R.string.unknown)
            }
        }

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Swipes reuse page(), so media stop and sheet highlight behave the same as a tap.
    override fun onPageSelected(position: Int) {
        page(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun parseIntent() {
        // Called before lessonId is read, so Personal.uid is expected to be current by the time
        // refresh uses it.
        Personal.updateUserInfoChecked()
        val intent = intent
        intent?.run {
            // A missing extra leaves lessonId empty, and both requests are still sent with that
            // value.
            lessonId = getStringExtra("lessonId") ?: ""
        }
    }

}
