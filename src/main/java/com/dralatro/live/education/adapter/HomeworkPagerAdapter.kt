/*
 * Builds one ExerciseLayout page per EBagQuestion for a ViewPager. Each page is filled with the
 * user's saved answer for that question. Each page position gets its own Decoder, created on
 * demand and cached in decoders, and instantiateItem passes that decoder to the page's layout.
 * When a layout reports OnCompleted, the adapter gives the decoder the user's answer, the correct
 * answers and the solution, then calls onConnect. Audio and paging events from each layout are
 * passed on to onPageControlListener.
 */
package com.dralatro.live.education.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import cn.dorvemex.exerciseanalysis.ExerciseLayout
import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.decode.Decoder
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

/**
 * A null questions list gives zero pages. isShow and isWrite are passed unchanged to every page's
 * setData.
 */
class HomeworkPagerAdapter(private val questions:List<EBagQuestion>?,
                           private var userAnswer:List<AnswerBean>?,
                           private val isShow:Boolean,
                           private val isWrite:Boolean) : PagerAdapter(){

    /**
     * Holds only the most recently instantiated page, because each instantiateItem call overwrites
     * it.
     */
    private var exerciseLayout: ExerciseLayout? = null
    var onPageControlListener:OnPageControlListener? = null
    /**
     * Entries are never removed here, so a page's decoder outlives destroyItem and is reused if
     * the page is instantiated again.
     */
    var decoders: HashMap<Int,Decoder> = HashMap()

    var isNoAnsShowArtical:Boolean = false
    /**
     * -1 means no style has been set, and instantiateItem then skips setAnswerStyle.
     */
    var ansStyle:Int = -1

    override fun isViewFromObject(view: View,arg2: Any): Boolean {
        // instantiateItem returns the layout itself as the page key, so the key matches only its
        // own view.
        return view == arg2
    }

    override fun getCount(): Int {
        return if (questions == null) 0 else questions.size
    }

    fun setOnControlListener(onPageControlListener: OnPageControlListener){
        this.onPageControlListener = onPageControlListener
    }

    fun setAnswerStyle(style:Int){
        this.ansStyle = style
    }

    fun setUserAnswers(userAnswer:ArrayList<AnswerBean>?){
        // Pages already built keep their answer text, because myAnswer is read only inside
        // instantiateItem.
        this.userAnswer = userAnswer
    }

    /**
     * The flag is stored for pages created later. The decoder at position is toggled right away,
     * and getDecoder creates that decoder if none exists yet.
     */
    fun setisNoAnsShowArtical(isShow: Boolean,position:Int){
        this.isNoAnsShowArtical = isShow
        getDecoder(position).toggleComposition(isShow)
    }

    fun getDecoder(position: Int):Decoder{
        if (!decoders.containsKey(position)){
            decoders[position] = Decoder()
        }
        return decoders[position]!!
    }

    override fun instantiateItem(container: ViewGroup,position: Int): Any {
        exerciseLayout = ExerciseLayout(container.context)
        var myAnswer = ""
        // Only the first question's isSpoken decides this for every page. init needs
        // container.context to be an Activity, and the cast fails if it is not.
        var is_spoken = if (questions?.isNotEmpty() == true && questions[0].isSpoken > 0) true else false
        if (isShow && !is_spoken){
            exerciseLayout?.init(container.context as Activity)
        }
        // The id from myRelationData takes priority over the question's own exam_resource_id.
        val examResourceId = if (questions?.get(position)?.myRelationData != null) {
            questions?.get(position)?.myRelationData?.exam_resource_id
        } else {
            questions?.get(position)?.exam_resource_id
        }

        // Saved answers match by string id. A list such as ["A","C"] becomes "A C ", which is
        // trimmed to "A C". If several entries match, the last one wins.
        userAnswer?.filter { it.exam_resource_id == examResourceId.toString() }?.forEach {
            if (it.answers != null) {
                var text = ""
                it.answers?.forEach {
                    text += "$it "
                }
                myAnswer = text.trim()
            } else if (it.answer != null && it.answer?.isNotEmpty() == true) {
                myAnswer = it.answer!!
            }
        }
        val decoder = getDecoder(position)
        exerciseLayout?.setData(decoder,questions?.get(position),null, myAnswer,isShow,isWrite)
        exerciseLayout?.setNoAnsShowArtical(isNoAnsShowArtical)
        if (ansStyle != -1)
            exerciseLayout?.setAnswerStyle(ansStyle)

        exerciseLayout?.setOnLoadingListener(object : ExerciseLayout.OnLoadingListener{
            override fun onStartClick(audioUrl: String?) {
                audioUrl?.let {
                    onPageControlListener?.onStartClick(it)
                }
            }

            override fun onStopClick() {
                onPageControlListener?.onStopClick()
            }

            override fun onReplyClcik() {
                onPageControlListener?.onReplayClick()
            }

            override fun OnError() {

            }

            override fun OnCompleted() {
                // Decoding data is supplied only after loading completes, and it must be set
                // before onConnect is called.
                setParseData(position,decoder,myAnswer)
                decoder.onConnect()
            }

            override fun play() {
                onPageControlListener?.onMusicPlay()
            }

            override fun pause() {
                onPageControlListener?.onMusicPause()
            }

            override fun nextDecode() {
                onPageControlListener?.onChanged()
            }
        })
        container.addView(exerciseLayout);
        // The null fallback is not added to the container.
        return exerciseLayout ?: ExerciseLayout(container.context);
    }

    private fun setParseData(position: Int,decoder: Decoder,myAnswer:String){
        // Parse data is supplied only when isShow is false. Otherwise the decoder receives no
        // answers or solution.
        if (!isShow){
            var correctAnswer: List<String>?
            var solution: String?

            if (questions?.get(position)?.myRelationData != null){
                correctAnswer = questions?.get(position)?.myRelationData?.correctAnswer
                solution = questions?.get(position)?.myRelationData?.solution
            }else {
                correctAnswer = questions?.get(position)?.correctAnswer
                solution = questions?.get(position)?.solution
            }

            var correctAnswers = ""
            // Each answer is followed by a space and nothing is trimmed, so ["B"] becomes "B ". An
            // empty or null list gives an empty string.
            if (correctAnswer != null && correctAnswer.isNotEmpty()){
                correctAnswer.forEach {
                    correctAnswers += "$it "
                }
            }
            decoder.setParseDatas(myAnswer,correctAnswers,solution)

        }
    }

    override fun destroyItem(container: ViewGroup,position: Int,arg: Any) {
        // Removes only the view. The cached decoder for this position stays in decoders.
        container.removeView(arg as View)
    }
}
