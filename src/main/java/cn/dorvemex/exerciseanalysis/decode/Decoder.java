/*
 * Chooses one DecoderInterface implementation for a question and forwards every call to it. init
 * picks the implementation from the question's spoken flag, then its role, then its type and
 * category, and records whether a right answer can be checked. The last spoken score passed in is
 * cached, so a later init can hand it to a newly created spoken decoder. Several forwarding
 * methods check for a null delegate and some do not. The no-argument constructor therefore needs
 * an init call before those unchecked methods are used.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.ColorRes;

import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;

import java.util.ArrayList;

public class Decoder {
    EBagQuestion qustion;
    DecoderInterface mDecoder;
    /**
     * Left true only for types 101, 102, 103 and 201; every other branch of init sets it to false.
     */
    boolean isHaveRightAnswer = true;
    /**
     * bean, words and isSubmited keep the arguments of the last setUserSpokenSocre call so that
     * init can replay them.
     */
    String bean = "";
    ArrayList<Words> words;
    boolean isSubmited = false;

    public Decoder() {
    }

    public Decoder(EBagQuestion qustion, String name){
        init(qustion, name);
    }

    public EBagQuestion getQustion() {
        return qustion;
    }

    /**
     * The checks run in order, and the first match wins. A question with isSpoken 2 gets
     * SpokenSpellDecoder whatever its type. With isSpoken 0, role 0, type 203 and category 67 it
     * gets CompositionDecoder and isHaveRightAnswer becomes false. Every branch assigns mDecoder,
     * so the delegate is non-null after init.
     */
    public void init(EBagQuestion qustion, String name){
        this.qustion = qustion;
        isHaveRightAnswer = true;
        if (qustion.getIsSpoken() == 1){
            mDecoder = new SpokenTestDecoder();
            if (words != null){
                // The cached score is replayed with a total score of 0, since only
                // setUserSpokenSocre receives a real total.
                mDecoder.setUserSpokenSocre(bean,words,isSubmited,0);
            }
            isHaveRightAnswer = false;
        }else if (qustion.getIsSpoken() == 2){
            mDecoder = new SpokenSpellDecoder();
            if (words != null){
                mDecoder.setUserSpokenSocre(bean,words,isSubmited,0);
            }
            isHaveRightAnswer = false;
        }else if (qustion.getIsSpoken() == 3){
            mDecoder = new SpokenFillBlankDecoder();
            if (words != null){
                mDecoder.setUserSpokenSocre(bean,words,isSubmited,0);
            }
            isHaveRightAnswer = false;
        }else if (qustion.getRole() == 1){
            if (qustion.getCategory() == 28){
                mDecoder = new ReadComrehensitionDecode();
                isHaveRightAnswer = false;
            }else {
                mDecoder = new BigQuestionDecoder();
                isHaveRightAnswer = false;
            }
        }else {
            switch (qustion.getType()){
                case 101: mDecoder = new SingleChoiceDecoder();break;
                case 102: mDecoder = new MultipleChoiceDecoder();break;
                case 103: mDecoder = new JudgeChoiceDecoder();break;
                case 201: mDecoder = new FillBlankDecoder();break;
                case 203:{
                    if (qustion.getCategory() == 67){
                        mDecoder = new CompositionDecoder();
                        isHaveRightAnswer = false;
                    }else {
                        mDecoder = new NotSupportDecoder();
                        isHaveRightAnswer = false;
                    }
                };break;
                default:mDecoder = new NotSupportDecoder();isHaveRightAnswer = false;break;
            }
        }

        // The delegate receives the same question and name, so it can build its views later.
        mDecoder.init(qustion, name);
    }

    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener){
        if (mDecoder != null){
            mDecoder.setOnSpanClickListener(listener);
        }
    }

    public View[] getDecodeView(Context context, String extra){
        return mDecoder.getDecodeViews(context, extra);
    }

    @SuppressLint("ResourceAsColor")
    public View getDecodeView(Context context, String extra, @ColorRes int textColor){
        return mDecoder.getDecodeViews(context, extra,textColor);
    }

    public EditWindow.OnEnterListener getEnterListener(){
       return mDecoder.getEnterListener();
    }

    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener(){
        return mDecoder.getSetOtherAnswerListener();
    }

    public void setOnUploadAnswerListener(DecodeListener.OnUploadListener listener){
        mDecoder.setOnUploadListener(listener);
    }

    public void setOnSpokenStateChanged(int playState){
        if (mDecoder != null){
            mDecoder.setOnSpokenStateChanged(playState);
        }
    }

    /**
     * The Boolean is unboxed, so null throws; isFirst is always passed as false.
     */
    public void showParseViews(Boolean showParses){
        mDecoder.showParseViews(showParses, false);
    }

    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener){
        mDecoder.setOnResultShowListener(listener);
    }

    public void setParseDatas(String allAnalysis, String rightAnswer, String remark){
        if (mDecoder != null){
            mDecoder.setParseDatas(allAnalysis,rightAnswer,remark);
        }
    }

    public boolean isHaveReply(){

        return mDecoder != null && mDecoder.isHaveReply();
    }

    public boolean isUserRight(){
        return mDecoder.isUserAnswerRight();
    }

    public String getRightAnswer() {
        if (mDecoder != null){
            return mDecoder.getRightAnswer();
        }
        // With no delegate the result is an empty string, not null.
        return "";
    }

    /**
     * The arguments are cached even when no delegate exists yet, so an init that runs later still
     * receives them.
     */
    public void setUserSpokenSocre(String json, ArrayList<Words> wordsList, boolean isSubmited, int totalScore){
        this.bean = json;
        this.words = wordsList;
        this.isSubmited = isSubmited;
        if (mDecoder != null){
            mDecoder.setUserSpokenSocre(json,wordsList,isSubmited, totalScore);
        }
    }

    public void loadResult(boolean isRight){
        mDecoder.loadResult(isRight);
    }

    public void showResult(){
        mDecoder.showResult();
    }

    public boolean isHaveRightAnswer() {
        return isHaveRightAnswer;
    }

    public EBagDataResult getUserAnswer(){
        if (mDecoder != null){
            return mDecoder.getUserAnswer();
        }else {
            return null;
        }
    }

    public void setOnTakePhotoListener(DecodeListener.OnAnswerControlListener listener){
        mDecoder.setOnTakePhotoClickListener(listener);
    }

    public void clear(){
        if (mDecoder != null){
            mDecoder.clear();
        }
    }

    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener){
        if (mDecoder != null){
            mDecoder.setOnSpokenClickLister(listener);
        }
    }

    public void setEnableAnswer(boolean isEnable){
        mDecoder.setEnableAnswer(isEnable);
    }

    public void showTeacherAnswer(){
        mDecoder.showTeacherAnswer();
    }

    public boolean isUploadComplete(){
        if (mDecoder != null){
            return mDecoder.isUploadComplete();
        }else {
            // With no delegate the answer counts as complete, so a caller is not held waiting.
            return true;
        }
    }

    public void setChoiceStyle(int index, int state){
        if (mDecoder != null){
            mDecoder.setChoiceStyle(index, state);
        }
    }

    public void showDialog(){
        mDecoder.showDialog(true);
    }

    /**
     * The Boolean is unboxed when forwarded, so it must not be null.
     */
    public void toggleComposition(Boolean isShow){
        if (mDecoder != null){
            mDecoder.toggleComposition(isShow);
        }
    }

    public void onDestory(){
        if (mDecoder!=null){
            mDecoder.destoryPlay();
        }
    }

    public void onStop(){
        if (mDecoder!=null){
            mDecoder.stopPlay();
        }
    }

    public void onConnect(){
        if (mDecoder != null){
            mDecoder.connectPlay();
        }
    }

    public void pausePlay(){
        if (mDecoder!=null){
            mDecoder.pausePlay();
        }
    }

    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener){
        if (mDecoder != null){
            mDecoder.setOnPlayerChangeListener(listener);
        }
    }

    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener){
        if (mDecoder != null){
            mDecoder.setOnChangeToNextDecodeListener(listener);
        }
    }
}
