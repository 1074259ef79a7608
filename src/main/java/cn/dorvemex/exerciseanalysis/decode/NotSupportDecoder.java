/*
 * Placeholder decoder for question types that cannot be handled: it shows only an unsupported-type
 * message and acts as a question that can never be answered. init stores the question and
 * getDecodeViews returns just the title view. The answer queries return false, null or an empty
 * string, and every listener setter and playback method does nothing. Parse-view toggling and
 * setParseDatas are the only methods that act on shared base-class views.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.view.View;

import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.ArrayList;

public class NotSupportDecoder extends BaseDecoder implements DecoderInterface {

    @Override
    public void init(EBagQuestion question, String httpUrlTitle) {
        this.question = question;
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return this.question;
    }

    @Override
    public View[] getDecodeViews(Context context, String httpUrlOfBTitle){
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, "暂不支持该题型，请检查是否录入正确！！！");
        return new View[]{tv_title};
    }

    @Override
    public View getDecodeViews(Context context, String httpUrlOfBTitle, int type){
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, "暂不支持该题型，请检查apk是否更新到最新版本！");
        return tv_title;
    }

    @Override
    public View getDecodeAnswerView(Context context, String httpUrlOfBAnswer) {
        return null;
    }

    @Override
    public boolean isHaveReply() {
        // Never reports a reply, since there is no input area.
        return false;
    }

    @Override
    public EBagDataResult getUserAnswer() {
        // Returns null rather than an empty result, so callers collecting answers must handle
        // null.
        return null;
    }

    @Override
    public void showParseViews(boolean isShowParse, boolean isHaveReport) {
        if (parseDatasView == null) {
            return;
        }
        if (decode_ans == null) {
            return;
        }
        if (isShowParse) {
            parseDatasView.setVisibility(View.VISIBLE);
            decode_ans.setVisibility(View.GONE);
        } else {
            parseDatasView.setVisibility(View.GONE);
            decode_ans.setVisibility(View.VISIBLE);
        }
        if (isHaveReport) {
            decode_ans.setVisibility(View.GONE);
        }
    }

    @Override
    public void setParseDatas(String correctRate, String simi, String regex) {
        if (parseDatasView != null) {
            parseDatasView.setDatas(correctRate, simi, regex);
        }
    }

    @Override
    public boolean isUserAnswerRight(){
        // No answer can ever be judged right.
        return false;
    }

    public void showUserAnswer(String httpUrlOfAnswer){

    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    /**
     * No reference answer is loaded, and OnResultLoadStarted and OnResultLoadCompleted are never
     * fired.
     */
    @Override
    public void loadResult(boolean isAsync) {
    }

    @Override
    public void showDialog(boolean isShow) {

    }

    @Override
    public void showResult() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setEnableAnswer(boolean canAnswer){

    }

    @Override
    public void showTeacherAnswer(){

    }

    @Override
    public boolean isUploadComplete() {
        // Reports uploads as not complete. NoAnswerFillBlankDecoder, by contrast, returns true
        // when it has no edit view.
        return false;
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void destoryPlay() {

    }

    @Override
    public void connectPlay() {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener){

    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {

    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {

    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener listener){
    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener(){
        // Returns no callback, so outside code has no way to attach photos or audio to this
        // question.
        return null;
    }


    /**
     * 设置每个填空的判题选项样式
     */
    @Override
    public void setChoiceStyle(int textViewID, int choiceStyle) {

    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {

    }


    @Override
    public void toggleComposition(boolean isEnable) {

    }

    @Override
    public String getSpokenInputValues() {
        // Empty string rather than null, matching NoAnswerFillBlankDecoder.
        return "";
    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {

    }

    @Override
    public void setUserSpokenSocre(String spokenText, ArrayList<Words> words, boolean isDebug, int illegalVoice) {
    }


    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {

    }

    @Override
    public void setOnSpokenStateChanged(int state) {
    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return null;
    }
}
