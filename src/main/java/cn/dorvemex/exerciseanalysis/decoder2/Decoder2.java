/*
 * Public entry point that turns a question's JSON and the student's answer JSON into an array of
 * views. init reads the question, picks a decoder from its type code and role, and initializes
 * that decoder with the answer. getDecodeView, setOnAnswerControlListener and release all delegate
 * to the chosen decoder. init must come first, because only release checks whether a decoder
 * exists.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.view.View;

import cn.dorvemex.exerciseanalysis.common.GsonUtil;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;

public class Decoder2 {

    /**
     * These strings equal the literal tags the decoders set on their my-answer, correct-answer and
     * analysis views.
     */
    public static final String TAG_MY_ANSWER = "myAnswer";
    public static final String TAG_CORRECT_ANSWER = "correctAnswer";
    public static final String TAG_ANSWER_ANALYSIS = "answerAnalysis";

    /**
     * Null until init runs; getDecodeView and setOnAnswerControlListener dereference it without a
     * check.
     */
    DecoderInterface mDecoder;

    /**
     * 初始化解析类
     */
    public void init(String ebqJson, String answerJson) {

        //解析对象
        EBagQuestion ebq = GsonUtil.fromJson(ebqJson, EBagQuestion.class);
        int type = ebq.getType();
        switch (type) {
            case 101: //单选
                mDecoder = new SingleChoiceDecoder();
                break;
            case 102://多选
                mDecoder = new MultipleChoiceDecoder();
                break;
            case 103://判断
                mDecoder = new JudgeChoiceDecoder();
                break;
            case 201://简短填空题
                mDecoder = new FillBlankDecoder();
                break;
            case 202://拓展填空题
                mDecoder = new LongFillBlankDecoder();
                break;
            case 203://无答案填空题
                mDecoder = new NoAnswerFillBlankDecoder();
                break;
            case 301://排序
                mDecoder = new SortingQuestionDecoder();
                break;
            case 302://匹配
                mDecoder = new MatchingQuestionDecoder();
                break;
            case 1: //大题，有子题目
                // Type 1 gets the big-question decoder only when its role is 1; otherwise the
                // default fill-blank decoder.
                if (ebq.getRole() == 1) {
                    //大题目
                    mDecoder = new BigQuestionDecoder();
                } else {
                    mDecoder = new FillBlankDecoder();
                }
                break;
            // Unknown type codes fall back to the fill-blank decoder instead of failing.
            default:
                mDecoder = new FillBlankDecoder();
                break;
        }

        mDecoder.init(ebq, answerJson);
    }

    public View[] getDecodeView(Context context) {
        return mDecoder.getDecodeView(context);
    }

    /**
     * 答案界面的一些操作
     */
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {
        mDecoder.setOnAnswerControlListener(listener);
    }

    /**
     * 解析完成后调用该方法
     */
    public void release() {
        if (mDecoder != null) {
            mDecoder.release();
        }
    }
}
