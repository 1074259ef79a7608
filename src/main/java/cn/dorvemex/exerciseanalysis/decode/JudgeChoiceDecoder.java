/*
 * Builds and runs a true/false question, using the question object passed to init. It parses the
 * question text into a title view and offers two choices whose ids "0" (right) and "1" (wrong)
 * become the recorded answer. It writes that answer into the title's last blank and compares it
 * with the stored correct answer to show a result or the teacher answer. It can also play a spoken
 * attachment with a progress bar that a main-thread handler polls. Two build paths exist: one
 * returns loose views, the other builds a cached layout once. Callers must call init before either
 * build path, since both read the question.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.mark.Space;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as its own listener for radio check changes, media player prepare, completion and error
 * callbacks, and clicks on the play and pause controls.
 */
class JudgeChoiceDecoder extends BaseDecoder<RadioGroup> implements DecoderInterface, RadioGroup.OnCheckedChangeListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * 是否有答案显示
     */
    private boolean isHaveReply = false;

    /**
     * Holds the size given to setChoiceStyle, and stays -1 until that is called.
     */
    private int titleSize = -1;

    /**
     * Localized labels for the two choices, loaded from resources only in the two-argument
     * getDecodeViews; getAnswerChar returns one of them.
     */
    private String mRightChar;
    private String mWrongChar;
    /**
     * mUserAnswer is the choice last passed to showUserAnswer, null until then, and is read by
     * isUserAnswerRight and getUserAnswer; useranswer is the cached answer from init, used only to
     * pre-check a button.
     */
    private String mUserAnswer;
    private String useranswer;

    /**
     * Built only by the two-argument getDecodeViews; setEnableAnswer walks its children.
     */
    private RadioGroup rg_choice;
    private TextView tv_result;
    private ImageView iv_result;
    private TeacherAnswerView tav;
    private ViewStub viewStub;
    private Space answerSpace;
    /**
     * Slots 0 and 1 hold the right and wrong buttons created in the two-argument getDecodeViews.
     */
    private RadioButton[] radioButtons;

    private MediaPlayer mediaPlayer;

    /**
     * Set true in onPrepared and cleared before each new prepare, so pausePlay only calls pause on
     * a player that has finished preparing.
     */
    private boolean isPrepared = false;

    /**
     * 题目监听
     */
    private DecodeListener.OnResultShowListener mResultLoadListener;
    private DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener;


    public JudgeChoiceDecoder() {
    }


    /**
     * Message 256 polls playback progress as a percentage: at 30000 ms of a 120000 ms track,
     * 30000*100/120000 gives 25. It reposts itself every 1000 ms only while playing, so the chain
     * ends on its own once playback stops.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mediaPlayer == null) return;
            if (msg.what == 256 && mediaPlayer.isPlaying()) {
                int progress = mediaPlayer.getCurrentPosition() * 100
                        / mediaPlayer.getDuration();
                mButtonProgress.setProgress(progress);
                mHandler.sendEmptyMessageDelayed(256, 1000);
            }
        }
    };


    /**设置单个答案解析的*/
    private View view;
    /**
     * Radio group inflated from the answer layout in the three-argument build; its check changes
     * feed showUserAnswer.
     */
    private RadioGroup newAnsView;


    /**
     * Only stores its inputs; all view building happens later in getDecodeViews, which reads the
     * question set here.
     */
    @Override
    public void init(EBagQuestion question, String userAnswer) {
        this.question = question;
        this.useranswer = userAnswer;
    }


    /**
     * Builds a fresh title, choice group, result stub and teacher-answer stub on every call and
     * returns them in a four-slot array whose last slot is null; nothing is cached on this path.
     */
    @SuppressLint("ResourceType")
    public View[] getDecodeViews(Context context, String prex) {
        radioButtons = new RadioButton[3];
        tv_title = new ExerciseTextView(context);
        {
            Util.setDefaultTitle(tv_title);
            Parser.parse(tv_title, question.getContent());
            tv_title.setTextColor(0xFF000000);
        }

        // The last blank parsed from the question text becomes the place where the chosen answer
        // is written. Any exception from reading the blanks is only printed, and answerSpace keeps
        // its earlier value.
        try {
            if (tv_title.getSpace().size() > 0) {
                answerSpace = tv_title.getSpace().getLast();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mRightChar = context.getString(R.string.exercise_analysis_judge_choice_right);
        mWrongChar = context.getString(R.string.exercise_analysis_judge_choice_wrong);
        {
            rg_choice = new RadioGroup(context);
            rg_choice.setOnCheckedChangeListener(this);
            rg_choice.setOrientation(LinearLayout.HORIZONTAL);
            RadioGroup.LayoutParams Ppp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            Ppp.bottomMargin = Util.dp2px(context, 36);
            Ppp.leftMargin = 5;
            Ppp.topMargin = Util.dp2px(context, 260);
            rg_choice.setLayoutParams(Ppp);

            RadioButton rb_right = (RadioButton) LayoutInflater.from(context).inflate(R.layout.custom_radiobutton, null);
            // This params object is shared by both buttons, so both get 180x48 dp, weight 1 and a
            // 70 dp end margin.
            Ppp = new RadioGroup.LayoutParams(Util.dp2px(context, 180), Util.dp2px(context, 48));
            Ppp.weight = 1;
            Ppp.setMarginEnd(Util.dp2px(context, 70));
            rb_right.setLayoutParams(Ppp);
            rb_right.setGravity(Gravity.CENTER);
            rb_right.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rb_right.setText(mRightChar);
            radioButtons[0] = rb_right;

            RadioButton rb_wrong = (RadioButton) LayoutInflater.from(context).inflate(R.layout.custom_radiobutton, null);
            rb_wrong.setLayoutParams(Ppp);
            rb_wrong.setGravity(Gravity.CENTER);
            rb_wrong.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rb_wrong.setText(mWrongChar);
            radioButtons[1] = rb_wrong;

            rg_choice.addView(rb_right);
            rg_choice.addView(rb_wrong);
        }

        viewStub = Util.getResultView(context);
        tav = new TeacherAnswerView(context);
        View[] views = new View[]{tv_title, viewStub, tav.getViewStub(), null};
        return views;
    }

    /**设置单个答案解析的*/
    @SuppressLint("ResourceType")
    public View getDecodeViews(Context context, String prex,int titleColor) {
        // Once decodeLayout is set, repeat calls return it unchanged, so views, listeners and the
        // media player are created only once per decoder.
        if (decodeLayout != null) {
            return decodeLayout;
        }

        initView(context,R.layout.layout_group_view);

        view = LayoutInflater.from(context).inflate(R.layout.answer_group_view, null, false);
        newAnsView = view.findViewById(R.id.decode_answer_view);

        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        tv_title.setTextColor(titleColor);

        // Null-checked here, unlike the other build path, so a title without blanks leaves
        // answerSpace unset and showUserAnswer skips the text edit.
        if(tv_title.getSpace() != null && tv_title.getSpace().size() > 0) {
            answerSpace = tv_title.getSpace().getLast();
        }

        try {
            // Audio is set up only for category 59 when the first accessory has a non-empty first
            // speech path; otherwise the music view is hidden. The player is reset, given a fixed
            // prefix plus that path, and prepared asynchronously, and onPrepared later reveals the
            // controls. An IOException from setDataSource is printed and leaves the player
            // unprepared.
            if (question.getCategory() == 59
                    && question.getAccessory() != null && question.getAccessory().size() > 0 &&
                    question.getAccessory().get(0).getSpeechs() != null
                    && question.getAccessory().get(0).getSpeechs().size() > 0
                    && !TextUtils.isEmpty(question.getAccessory().get(0).getSpeechs().get(0))) {
                mMusicTrunoff.setOnClickListener(this);
                mMusicTrunon.setOnClickListener(this);
                mediaPlayer = new android.media.MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                //准备
                isPrepared = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // reset returns the player to the idle state that setDataSource requires.
                mediaPlayer.reset();
                mediaPlayer.setDataSource("http://content.example" + question.getAccessory().get(0).getSpeechs().get(0));
                mediaPlayer.prepareAsync();
            } else {
                mMusicView.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The buttons below get ids 0 and 1, so checkedId turns into the strings "0" and "1".
        // These match the cached answer checks and getAnswerChar, where "0" means right.
        newAnsView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showUserAnswer(String.valueOf(checkedId));
            }
        });

        RadioButton rb_right = new RadioButton(context);
        RadioGroup.LayoutParams Ppp = new RadioGroup.LayoutParams(Util.dp2px(context, 148), Util.dp2px(context, 48));
        Ppp.setMarginStart(Util.dp2px(context, 5));
        Ppp.setMarginEnd(Util.dp2px(context, 5));
        rb_right.setLayoutParams(Ppp);
        rb_right.setGravity(Gravity.CENTER);
        rb_right.setId(0);
        rb_right.setText("正确");
        rb_right.setBackgroundResource(R.drawable.homeword_anwers_select);
        rb_right.setTextColor(context.getResources().getColorStateList(R.drawable.homework_anwers_txt_select));
        rb_right.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The flag is set before addView so that, when the group reports the pre-checked button,
        // showUserAnswer records the restored answer but does not fire the move-to-next listener.
        if ("0".equals(useranswer)) {
            rb_right.setChecked(true);
            isCacheSel = true;
        }
        newAnsView.addView(rb_right);

        RadioButton rb_wrong = new RadioButton(context);
        RadioGroup.LayoutParams wrongPpp = new RadioGroup.LayoutParams(Util.dp2px(context, 148), Util.dp2px(context, 48));
        wrongPpp.setMarginStart(10);
        wrongPpp.setMarginEnd(10);
        rb_wrong.setLayoutParams(wrongPpp);
        rb_wrong.setGravity(Gravity.CENTER);
        rb_wrong.setId(1);
        rb_wrong.setText("错误");
        rb_wrong.setBackgroundResource(R.drawable.homeword_anwers_select);
        rb_wrong.setTextColor(context.getResources().getColorStateList(R.drawable.homework_anwers_txt_select));
        rb_wrong.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        if ("1".equals(useranswer)) {
            rb_wrong.setChecked(true);
            isCacheSel = true;
        }
        newAnsView.addView(rb_wrong);
        // decode_ans hosts the choice group until getDecodeAnswerView detaches it.
        decode_ans.addView(newAnsView);
        return decodeLayout;
    }

    /**
     * Builds the layout with a black title if needed, then hides decode_ans and detaches the
     * choice group from it so the caller can attach the group elsewhere, since a view can have
     * only one parent.
     */
    public View getDecodeAnswerView(Context context, String prex) {
        if(decodeLayout == null) {
            getDecodeViews(context,prex,0xFF000000);
        }
        decode_ans.setVisibility(View.GONE);
        decode_ans.removeView(newAnsView);
        return newAnsView;
    }

    /**
     * 状态变化
     *
     * @param musicTrunstate
     */
    private void setPlayerState(int musicTrunstate) {
        // State 1 shows mMusicTrunoff, the control whose click starts playback, and hides
        // mMusicTrunon; any other value shows the reverse. It does nothing before the controls
        // exist.
        if (mMusicTrunon == null || mMusicTrunoff == null) {
            return;
        }
        if (musicTrunstate == 1) {
            mMusicTrunoff.setVisibility(View.VISIBLE);
            mMusicTrunon.setVisibility(View.GONE);
        } else {
            mMusicTrunoff.setVisibility(View.GONE);
            mMusicTrunon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false when nothing was chosen or no correct answer is stored; otherwise it compares
     * the answer case-insensitively with the first correct answer, so "0" against "0" is right.
     */
    public boolean isUserAnswerRight() {
        if (mUserAnswer == null) return false;
        if (question.getCorrectAnswer() == null
                || question.getCorrectAnswer().get(0) == null) return false;
        String rightAnswer = getRightAnswer();
        return mUserAnswer.equalsIgnoreCase(rightAnswer);
    }

    public boolean isHaveReply() {
        return isHaveReply;
    }


    public String getRightAnswer() {
        return question.getCorrectAnswer() == null ? null : question.getCorrectAnswer().get(0);
    }


    /**
     * Wraps the current choice as a one-element list of judgment type; before any choice that
     * element is null.
     */
    public EBagDataResult getUserAnswer() {
        EBagDataResult result = new EBagDataResult();
        result.setId(String.valueOf(question.getId()));
        result.setAnswerType(AnswerType.JUDGMENT);
        ArrayList<String> answers = new ArrayList<>();
        answers.add(0, mUserAnswer);
        result.setAnswers(answers);
        return result;
    }


    /**
     * Only notifies the result listener, if one is set; the result itself is drawn by showResult.
     */
    public void loadResult(boolean withAnimation) {
        if (mResultLoadListener != null) {
            mResultLoadListener.OnResultLoadCompleted();
        }
    }

    /**
     * Inflates the result stub the first time only, then picks the text to show. The question's
     * answer with all whitespace removed decides: if that is empty or just "<p></p>", the
     * right/wrong label of the first correct answer is used. For example " <p> </p> " strips to
     * "<p></p>" and falls back to the label; otherwise the original, unstripped answer is shown.
     */
    public void showResult() {
        if (tv_result == null && iv_result == null) {
            View view = viewStub.inflate();
            iv_result = Util.initResultImage(view);
            tv_result = Util.initResultText(view);
        }
        String questionAnswer = question.getAnswer();

        if(!TextUtils.isEmpty(questionAnswer)){
            questionAnswer = questionAnswer.replaceAll("\\s*","");
            if(TextUtils.isEmpty(questionAnswer) || questionAnswer.equals("<p></p>")){
                Util.showResult2(isUserAnswerRight(), iv_result, tv_result, getAnswerChar(question.getCorrectAnswer().get(0)));
            }else{
                Util.showResult2(isUserAnswerRight(), iv_result, tv_result, question.getAnswer());
            }
        }else {
            Util.showResult2(isUserAnswerRight(), iv_result, tv_result, getAnswerChar(question.getCorrectAnswer().get(0)));
        }

    }


    public void setOnResultShowListener(DecodeListener.OnResultShowListener resultShowListener) {
        mResultLoadListener = resultShowListener;
    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener nextDecodeListener) {
        onChangeToNextDecodeListener = nextDecodeListener;
    }


    public void clear() {
        Log.d("JudgeChoiceDecoder", "---clear---");
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return question;
    }

    /**
     * Walks rg_choice, so it applies only to views from the two-argument build.
     */
    public void setEnableAnswer(boolean flag) {
        for (int i = 0; i < rg_choice.getChildCount(); i++) {
            rg_choice.getChildAt(i).setEnabled(flag);
        }
    }


    /**
     * Uses the same choice as showResult between the question's own answer text and the
     * right/wrong label, but sends it to the teacher-answer view after inflating it.
     */
    public void showTeacherAnswer() {
        tav.inflate();
        String questionAnswer = question.getAnswer();
        if(!TextUtils.isEmpty(questionAnswer)){
            questionAnswer = questionAnswer.replaceAll("\\s*","");
            if(TextUtils.isEmpty(questionAnswer) || questionAnswer.equals("<p></p>")){
                tav.setAnswerTextByParser(getAnswerChar(question.getCorrectAnswer().get(0)));
            }else{
                tav.setAnswerTextByParser(question.getAnswer());
            }
        }else {
            tav.setAnswerTextByParser(getAnswerChar(question.getCorrectAnswer().get(0)));
        }

    }

    /**
     * 显示或隐藏答案解析信息
     *
     * @param visibility true 显示解析, false 显示答题区
     * @param isfalse    true 时隐藏答题区
     */
    @Override
    public void showParseViews(boolean visibility,boolean isfalse) {
        // When isfalse is true the answer area is hidden whichever branch ran, so the caller can
        // show only the parse view or hide both.
        if (parseDatasView == null) return;
        if (decode_ans == null) return;
        if (visibility) {
            parseDatasView.setVisibility(View.VISIBLE);
            decode_ans.setVisibility(View.GONE);
        } else {
            parseDatasView.setVisibility(View.GONE);
            decode_ans.setVisibility(View.VISIBLE);
        }
        if(isfalse){
            decode_ans.setVisibility(View.GONE);
        }
    }

    /**
     * 设置解析数据
     *
     * @param url
     * @param type
     * @param content
     */
    @Override
    public void setParseDatas(String url, String type, String content) {
        if (parseDatasView != null) {
            parseDatasView.setDatas(url, type, content);
        }
    }

    /**
     * Replaces the text in the blank's range with the choice and moves end to start plus its
     * length, so the next call replaces exactly what was written. For example, a blank spanning 10
     * to 14 replaced by "1" ends at 11. The move-to-next listener fires unless a restored
     * selection set isCacheSel, and clearing the flag afterward suppresses only that one event.
     */
    public void showUserAnswer(String choice) {
        if (!isHaveReply) {
            isHaveReply = true;
        }
        mUserAnswer = choice;
        if (answerSpace != null) {
            Editable editable = tv_title.getEditableText();
            editable.replace(answerSpace.start, answerSpace.end, mUserAnswer);
            int ansLength = mUserAnswer.length();
            answerSpace.end = answerSpace.start + ansLength;
            tv_title.setText(editable, TextView.BufferType.EDITABLE);
        }

        if (onChangeToNextDecodeListener != null && !(isCacheSel)) {
            onChangeToNextDecodeListener.onChanged();
        }
        isCacheSel = false;
    }

    /**
     * Set while a cached answer is being pre-checked during the build; consumed and reset by the
     * next showUserAnswer.
     */
    private boolean isCacheSel = false;

    @Override
    public void setChoiceStyle(int color, int size) {
        titleSize = size;
    }

    private void handleChoice(RadioGroup group, int checkedId) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        handleChoice(group, checkedId);
    }


    /**
     * "0" maps to the right label and any other value to the wrong label.
     */
    private String getAnswerChar(String answer) {
        if (answer.equals("0")) return mRightChar;
        return mWrongChar;
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Shows the music controls in the start-ready state only once the asynchronous prepare
     * finishes.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mMusicView.setVisibility(View.VISIBLE);
        setPlayerState(1);
        isPrepared = true;
    }

    /**
     * Returns the controls to the start state, stops progress polling and resets the bar to 0.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayerState(1);
        mHandler.removeMessages(256);
        if (mButtonProgress != null) {
            mButtonProgress.setProgress(0);
        }
    }

    /**
     * Any pending poll is removed first so only one polling chain ever runs. Starting playback
     * posts an immediate poll, while pausing leaves polling stopped.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (mediaPlayer == null || mMusicTrunoff == null || mMusicTrunon == null || mHandler == null)
            return;
        mHandler.removeMessages(256);
        if (vid == R.id.music_control_trun_off) {
            mediaPlayer.start();
            setPlayerState(0);
            mHandler.sendEmptyMessage(256);
        } else if (vid == R.id.music_control_trun_on) {
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            setPlayerState(1);
        }
    }

    @Override
    public boolean isUploadComplete() {
        return true;
    }

    @Override
    public void toggleComposition(boolean visible) {

    }

    @Override
    public void setUserSpokenSocre(String spokenUrl, ArrayList<Words> spokenTextWord, boolean isLast, int score) {

    }

    @Override
    public void showDialog(boolean isTakePhoto) {

    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return null;
    }

    @Override
    public String getSpokenInputValues() {
        return "";
    }


    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener l) {

    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener photoClickListener) {

    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    @Override
    public void setOnSpokenStateChanged(int state) {

    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener uploadListener) {

    }

    /**
     * Clears every handler message, including the progress poll, and shows the start control; it
     * pauses only a player that is prepared and playing.
     */
    @Override
    public void pausePlay() {
        mHandler.removeCallbacksAndMessages(null);
        setPlayerState(1);
        if (mediaPlayer != null && isPrepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }


    /**
     * After release the field is nulled, so later clicks, polls and pauses return early instead of
     * touching a released player.
     */
    @Override
    public void destoryPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only pauses; the player stays allocated until destoryPlay.
     */
    @Override
    public void stopPlay() {
        pausePlay();
    }

    @Override
    public void connectPlay() {
    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener onSpanClickListener) {

    }

    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener playerChangeStateListener) {

    }
}
