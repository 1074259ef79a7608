/*
 * Shows a composition question: the question content is parsed into a title view, the stored
 * answer into a text view, and a button opens a dialog that holds the parsed solution. Decoder
 * creates this class for type 203 with category 67 and calls init first, because both
 * getDecodeViews overloads read the stored question. Each overload also prepares the dialog
 * builder and the screen metrics that showDialog relies on. The dialog itself is built on the
 * first showDialog(true) and then reused. Most other DecoderInterface methods are empty or return
 * null, false or an empty string, so this decoder takes part in no playback, upload or grading.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.ArrayList;

public class CompositionDecoder extends BaseDecoder implements DecoderInterface, FillBlankSpan.OnSpanClickListener, EditWindow.OnEnterListener{
    /**
     * mTxt shows the parsed answer on the page; mReadTxt sits inside the dialog view and shows the
     * parsed solution.
     */
    private ExerciseTextView mTxt,mReadTxt;
    /**
     * The builder is null until a getDecodeViews overload runs, and showDialog returns early while
     * it is null.
     */
    private AlertDialog.Builder builder;
    /**
     * Created lazily from the builder by the first showDialog(true), so the close-button handler
     * has to check it for null.
     */
    private AlertDialog dialog;
    private View mDialogView;
    private ImageView exitImg;
    private Button button;
    private View mView;
    /**
     * Captured from the context's resources so that showDialog can size the dialog as a fraction
     * of the screen width.
     */
    private DisplayMetrics dm;

    @Override
    public void init(EBagQuestion qustion, String extra) {
        // Only stores the question; the extra string is not kept.
        this.question = qustion;
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return question;
    }

    @Override
    public View[] getDecodeViews(Context context, String extra) {
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        mView = LayoutInflater.from(context).inflate(R.layout.layout_composition, null, false);
        mTxt = (ExerciseTextView) mView.findViewById(R.id.write_content);
        button = (Button) mView.findViewById(R.id.write_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });
        Util.setDefaultTitle1(mTxt);
        Parser.parse(mTxt, question.getAnswer());
        // Only the builder is prepared here; showDialog creates the actual dialog later.
        builder = new AlertDialog.Builder(context);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_read, null, false);
        mReadTxt = (ExerciseTextView) mDialogView.findViewById(R.id.read_content);
        exitImg = (ImageView) mDialogView.findViewById(R.id.exit_img);
        exitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image can be tapped before any dialog exists or after it is closed, so both
                // cases are checked.
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        Util.setDefaultTitle(mReadTxt);
        Parser.parse(mReadTxt, question.getSolution());
        builder.setView(mDialogView);
        dm = context.getResources().getDisplayMetrics();

        return new View[]{tv_title, mView};
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getDecodeViews(Context context, String extra, int color) {
        initComPositionView(context, R.layout.layout_decode_composition);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        mTxt = (ExerciseTextView) decodeLayout.findViewById(R.id.write_content);
        button = (Button) decodeLayout.findViewById(R.id.write_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });
        Util.setDefaultTitle1(mTxt);
        Parser.parse(mTxt, question.getAnswer());
        builder = new AlertDialog.Builder(context);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_read, null, false);
        mReadTxt = (ExerciseTextView) mDialogView.findViewById(R.id.read_content);
        exitImg = (ImageView) mDialogView.findViewById(R.id.exit_img);
        exitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        Util.setDefaultTitle(mReadTxt);
        Parser.parse(mReadTxt, question.getSolution());
        builder.setView(mDialogView);
        dm = context.getResources().getDisplayMetrics();
        return  decodeLayout;
    }

    @Override
    public View getDecodeAnswerView(Context context, String extra) {
        return null;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public boolean isUserAnswerRight() {
        return false;
    }

    @Override
    public String getSpokenInputValues() {
        return "";
    }

    @Override
    public EBagDataResult getUserAnswer() {
        return null;
    }

    @Override
    public void toggleComposition(boolean isShow) {
        if (tv_title == null || guideView == null){
            return;
        }
        if (isShow){
            tv_title.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.GONE);
        }else {
            tv_title.setVisibility(View.GONE);
            guideView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void showParseViews(boolean isShow, boolean isFirst) {
        if (parseDatasView == null){
            return;
        }
        if (decode_ans == null){
            return;
        }
        if (isShow){
            parseDatasView.setVisibility(View.VISIBLE);
            decode_ans.setVisibility(View.GONE);
        }else {
            parseDatasView.setVisibility(View.GONE);
            decode_ans.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public boolean isHaveReply() {
        return false;
    }

    @Override
    public void setParseDatas(String allAnalysis, String rightAnswer, String remark) {
        if (parseDatasView!=null){
            parseDatasView.setDatas(allAnalysis,rightAnswer,remark);
        }
    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener listener) {

    }

    @Override
    public boolean isUploadComplete() {
        return false;
    }

    @Override
    public void setEnableAnswer(boolean isEnable) {

    }

    @Override
    public void setUserSpokenSocre(String json, ArrayList<Words> wordsList, boolean isSubmited, int totalScore) {

    }

    @Override
    public void showResult() {

    }

    @Override
    public void loadResult(boolean isRight) {

    }

    @Override
    public void showTeacherAnswer() {

    }

    public void showUserAnswer(String answer){

    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {

    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {

    }

    @Override
    public void setOnSpokenStateChanged(int playState) {

    }

    @Override
    public void destoryPlay() {

    }

    @Override
    public void connectPlay() {

    }

    @Override
    public void setChoiceStyle(int index, int state) {

    }

    @Override
    public void showDialog(boolean isShow) {
        if (builder == null){
            return;
        }
        if (isShow){
            if (dialog == null){
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
            }
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            dialog.show();
            Window window  = dialog.getWindow();
            // With no window, the dialog stays at its default width.
            if (window==null){
                return;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (dm.widthPixels *0.8);
            window.setAttributes(params);
        }else if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {

    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {

    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return null;
    }

    @Override
    public void OnEnter(int start, String result) {

    }

    @Override
    public void OnClick(View view, int min, String paramString) {

    }
}
