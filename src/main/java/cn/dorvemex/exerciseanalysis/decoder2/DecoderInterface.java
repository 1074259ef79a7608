/*
 * Contract every question decoder follows: init with the question and the answer JSON, then
 * getDecodeView to build the views, then release when done.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.view.View;

import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;

interface DecoderInterface {

    /**
     * 初始化，使用普通json方式
     */
    void init(EBagQuestion ebq, String answerJson);

    View[] getDecodeView(Context context);

    /**
     * 答案界面的一些操作
     */
    void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener);

    /**
     * 解析完成后调用
     */
    void release();
}
