/*
 * Declares the contract that every question decoder meets, which Decoder calls through. It covers
 * creation through init and getDecodeViews, then answer and grading queries, visibility toggles,
 * media playback control, upload and spoken scoring, and the listener setters. init is declared
 * first because implementations read the stored question when they build their views.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;

import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;

import java.util.ArrayList;

interface DecoderInterface {
    /**
     * 初始化解析器
     * @param qustion
     * @param name
     */
    public void init(EBagQuestion qustion, String name);

    /**
     * Returns the question that init stored.
     */
    public EBagQuestion getEBagQuestion();

    /**
     * 获得具体题型的View(答题界面)
     * @param context
     * @param name
     * @return 题目题目名称，题目答案View
     */
    public View[] getDecodeViews(Context context, String name);

    /**
     * 获得具体的View,可设置内容文字颜色
     * @param context
     * @param name
     * @param color
     * @return
     */
    public View getDecodeViews(Context context, String name, @ColorInt int color);

    /**
     * 获得答案的View（批改界面）
     * @param context
     * @param name
     * @return
     */
    View getDecodeAnswerView(Context context, String name);

    /**
     * A caller can receive null; CompositionDecoder returns null here.
     */
    public String getRightAnswer();

    public boolean isUserAnswerRight();

    /**
     * 获得用户答案
     * @return
     */
    public String getSpokenInputValues();

    public EBagDataResult getUserAnswer();

    /**
     * Switches between the title view and a guide view; CompositionDecoder does nothing while
     * either view is missing.
     */
    void toggleComposition(boolean isShow);

    void stopPlay();

    void pausePlay();

    /**
     * isShow chooses whether the parse data or the answer area is visible.
     */
    void showParseViews(boolean isShow, boolean isFirst);

    void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener);

    void clear();

    /**
     * 设置图片获取监听
     * @param listener 图片获取监听
     */
    void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener);

    /**
     * Decoder treats a missing delegate as having no reply.
     */
    boolean isHaveReply();

    /**
     * 设置解析数据
     * @param allAnalysis 解析详情
     * @param rightAnswer 正确答案
     * @param remark 备注
     */
    void setParseDatas(String allAnalysis, String rightAnswer, String remark);

    void setOnUploadListener(DecodeListener.OnUploadListener listener);

    boolean isUploadComplete();

    void setEnableAnswer(boolean isEnable);

    /**
     * Decoder may call this right after creating a spoken decoder, before any views exist, when it
     * replays a cached score.
     */
    void setUserSpokenSocre(String json, ArrayList<Words> wordsList, boolean isSubmited, int totalScore);

    void showResult();

    void loadResult(boolean isRight);

    void showTeacherAnswer();

    DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener();

    void setOnResultShowListener(DecodeListener.OnResultShowListener listener);

    void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener);

    void setOnSpokenStateChanged(int playState);

    void destoryPlay();

    void connectPlay();

    void setChoiceStyle(int index, int state);

    /**
     * When b is true the decoder opens its dialog, and when it is false it closes it.
     */
    void showDialog(boolean b);

    void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener);

    void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener);

    EditWindow.OnEnterListener getEnterListener();
}
