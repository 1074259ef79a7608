/*
 * Builds and drives a single-choice exercise: the question text, a list of lettered option rows
 * and a row of letter buttons that the user checks to answer. Each option's id is its letter's
 * char code ('A' is 65), and that one id links the option row, the answer button and the stored
 * answer string. Checking a button goes through showUserAnswer, which stores the letter, writes it
 * into the title's last blank and may tell the host to move on. Grading compares that letter with
 * the first correct answer. For category 59 questions that have a speech path, a MediaPlayer is
 * prepared in the background and driven by two buttons, while a main-thread Handler updates its
 * progress bar.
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
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.mark.Space;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseRadioButton;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements several listener interfaces, but only the MediaPlayer callbacks and onClick do any
 * work; the RadioGroup and enter-listener methods here are empty.
 */
@SuppressLint("HandlerLeak")
class SingleChoiceDecoder extends BaseDecoder<RadioGroup> implements
        DecoderInterface, EditWindow.OnEnterListener, RadioGroup.OnCheckedChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        View.OnClickListener {
    private LinearLayout ll_radioGroup;
    /**
     * an_radioGroup is filled by the two-argument getDecodeViews. newAnsView is inflated by the
     * three-argument version, and it is the group whose checks reach showUserAnswer.
     */
    private RadioGroup an_radioGroup, newAnsView;
    /**
     * array_ans and array_erb are parallel arrays indexed by option position: entry i holds the
     * answer button and the option row for letter 'A'+i.
     */
    private RadioButton[] array_ans;
    private ExerciseRadioButton[] array_erb;
    /**
     * The title's last blank; showUserAnswer overwrites its range with the chosen letter and moves
     * its end to match.
     */
    private Space answerSpace;
    private ImageView iv_result;
    private TextView tv_result;
    private View view;
    private ViewStub viewStub;
    /**
     * The chosen letter, or null until an id from 'A' to 'Z' is checked; isUserAnswerRight returns
     * false while it is null.
     */
    private String mAnswer;
    private float titleSize, selectSize;
    private int titleToSelectDis;
    private int fristChoiceColor = -1, titleColor = -1;
    /**
     * Saved answer from init; the three-argument getDecodeViews compares letters with this field,
     * not with its answer parameter, to pre-check a button.
     */
    private String useranswer;
    private TeacherAnswerView tav;
    private DecodeListener.OnResultShowListener mResultShowListener;

    /**
     * Used by setPlayerState: OPEN shows the "on" control and hides the "off" one, and CLOSE does
     * the reverse.
     */
    static final int STATE_MUSIC_OPEN = 0;
    static final int STATE_MUSIC_CLOSE = 1;

    private MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared; pausePlay skips player calls until then.
     */
    private boolean isPrepared = false;
    /**
     * True while a saved answer is being pre-checked during building, so the showUserAnswer call
     * this triggers does not fire the move-to-next listener; it is cleared after the first valid
     * id.
     */
    private boolean isCacheSel = false;

    static final int STATE_HANDLER_MSG = 0X100;

    // Refreshes the playback progress once per second while audio is playing
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // destoryPlay may null the player while a progress message is still queued.
            if (mediaPlayer == null) {
                return;
            }
            if (msg.what == STATE_HANDLER_MSG) {
                if (mediaPlayer.isPlaying()) {
                    // Integer percentage of the track played, e.g. at 30000 ms of 120000 ms it
                    // gives 30000*100/120000 = 25. The next tick is scheduled only while playing,
                    // so pausing or finishing ends the loop.
                    int p = (mediaPlayer.getCurrentPosition() * 100)
                            / mediaPlayer.getDuration();
                    mButtonProgress.setProgress(p);
                    mHandler.sendEmptyMessageDelayed(STATE_HANDLER_MSG, 1000);
                }
            }
        }
    };

    /**
     * Must run before either getDecodeViews, because both read question.
     */
    @Override
    public void init(EBagQuestion question, String useranswer) {
        this.question = question;
        this.useranswer = useranswer;
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return question;
    }

    @Override
    @SuppressLint("ResourceType")
    public View[] getDecodeViews(Context context, String useranswer) {
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        tv_title.setTextColor(Color.BLACK);
        // The last blank receives the answer; if the title has no blank, answerSpace keeps
        // whatever it held before (null at first).
        if (tv_title.getSpace() != null && tv_title.getSpace().size() > 0) {
            answerSpace = tv_title.getSpace().getLast();
        }
        ll_radioGroup = new LinearLayout(context);
        ll_radioGroup.setOrientation(LinearLayout.VERTICAL);
        // The first accessory supplies the options, so the question needs at least one accessory.
        EBagQuestion.AccessoryBean accessory = question.getAccessory().get(0);
        List<String> options = accessory.getOptions();
        accessory.getType();
        array_erb = new ExerciseRadioButton[options.size()];
        array_ans = new RadioButton[options.size()];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Util.dp2px(context, 36);
        params.leftMargin = 5;
        an_radioGroup = new RadioGroup(context);
        LinearLayout.LayoutParams ansRadioParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ansRadioParam.setMargins(
                Util.dp2px(context, 10),
                Util.dp2px(context, 60), Util.dp2px(context, 10),
                Util.dp2px(context, 42));
        an_radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        an_radioGroup.setLayoutParams(ansRadioParam);
        an_radioGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        an_radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                    }
                });

        int i = 0;
        // i indexes options while j walks the letters: three options get ids 65, 66 and 67. Past
        // 26 options the ids go beyond 'Z', and showUserAnswer ignores them.
        for (char j = 'A'; i < options.size(); j++) {
            ExerciseRadioButton erb = new ExerciseRadioButton(context);
            erb.setRadioImage(R.drawable.exerciseanalysis_single_choice_selector);
            erb.setText(j, options.get(i), Color.BLACK);
            erb.setTextColor(Color.BLACK);
            // The row and the button share the letter's char code as id, which is how OnChecked
            // and showUserAnswer match them.
            erb.setId(j);
            erb.getView().setLayoutParams(params);
            ll_radioGroup.addView(erb.getView());
            RadioButton ansRb = new RadioButton(context, null, 0);
            RadioGroup.LayoutParams ansParam = new RadioGroup.LayoutParams(Util.dp2px(context, 148), Util.dp2px(context, 48));
            ansParam.setMarginEnd(70);
            ansParam.weight = 1;
            ansRb.setLayoutParams(ansParam);
            ansRb.setGravity(Gravity.CENTER);
            ansRb.setId(j);
            ansRb.setText(String.valueOf(j));
            ansRb.setBackgroundResource(R.drawable.homeword_anwers_select);
            ansRb.setTextColor(context.getResources().getColorStateList(R.drawable.homework_anwers_txt_select));
            ansRb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            an_radioGroup.addView(ansRb);
            array_ans[i] = ansRb;
            array_erb[i] = erb;
            i++;
        }
        // The result stub is inflated lazily in showResult.
        viewStub = Util.getResultView(context);
        tav = new TeacherAnswerView(context);

        return new View[]{tv_title, ll_radioGroup, viewStub, tav.getViewStub()};
    }

    /**
     * Does nothing when either music control view is absent.
     */
    private void setPlayerState(int state) {
        if (mMusicTrunon == null || mMusicTrunoff == null) {
            return;
        }
        if (state == STATE_MUSIC_CLOSE) {
            mMusicTrunoff.setVisibility(View.VISIBLE);
            mMusicTrunon.setVisibility(View.GONE);
        } else {
            mMusicTrunoff.setVisibility(View.GONE);
            mMusicTrunon.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public View getDecodeViews(Context context, String answer,
                               @ColorInt int childColor) {
        // The layout is cached, so later calls return it unchanged and ignore their answer and
        // childColor.
        if (decodeLayout != null) {
            return decodeLayout;
        }

        // Must come before any use of tv_title, decode_content, decode_ans or the music views
        // below.
        initView(context, R.layout.layout_group_view);

        view = LayoutInflater.from(context).inflate(R.layout.answer_group_view, null, false);
        newAnsView = (RadioGroup) view.findViewById(R.id.decode_answer_view);

        try {
            // Audio is set up only for category 59 with a non-empty first speech path in the
            // second accessory; otherwise the music bar is hidden. An IOException from
            // setDataSource is printed, and building goes on without audio.
            if (question.getCategory() == 59
                    && question.getAccessory() != null && question.getAccessory().size() > 1 && question.getAccessory().get(1).getSpeechs() != null
                    && question.getAccessory().get(1).getSpeechs().size() > 0
                    && !TextUtils.isEmpty(question.getAccessory().get(1).getSpeechs().get(0))) {
                mMusicTrunoff.setOnClickListener(this);
                mMusicTrunon.setOnClickListener(this);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                isPrepared = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // The player must be reset to its idle state before setDataSource will accept a
                // source.
                mediaPlayer.reset();
                mediaPlayer.setDataSource("http://contres.example" + question.getAccessory().get(1).getSpeechs().get(0));
                // Preparation runs asynchronously; onPrepared later reveals the controls and sets
                // isPrepared.
                mediaPlayer.prepareAsync();
            } else {
                mMusicView.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        tv_title.setTextColor(childColor);
        if (tv_title.getSpace() != null && tv_title.getSpace().size() > 0) {
            answerSpace = tv_title.getSpace().getLast();
        }
        EBagQuestion.AccessoryBean accessory = question.getAccessory().get(0);
        List<String> options = accessory.getOptions();
        array_erb = new ExerciseRadioButton[options.size()];
        array_ans = new RadioButton[options.size()];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Util.dp2px(context, 36);
        params.leftMargin = 5;

        // The listener is registered before the buttons are added, because adding an
        // already-checked button to a RadioGroup reports it. A restored answer therefore fills the
        // blank right away, and isCacheSel keeps it from counting as a new pick.
        newAnsView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showUserAnswer(checkedId);
            }
        });

        int i = 0;
        // Here both counters advance in the loop header, so i stays aligned with the array slots.
        for (char j = 'A'; i < options.size(); i++, j++) {
            ExerciseRadioButton erb = new ExerciseRadioButton(context);
            erb.setRadioImage(R.drawable.exerciseanalysis_single_choice_selector);
            erb.setText(j, options.get(i), Color.BLACK);
            erb.setTextColor(childColor);
            erb.setId(j);
            erb.getView().setLayoutParams(params);
            decode_content.addView(erb.getView());
            RadioButton ansRb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.custom_radiobutton, null);
            RadioGroup.LayoutParams ansParam = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, Util.dp2px(context, 48));
            ansParam.weight = 1;
            ansParam.setMarginEnd(Util.dp2px(context, 10));
            ansRb.setLayoutParams(ansParam);
            // The weight shares the row among the buttons, and each button's width is capped at
            // 148dp.
            ansRb.setMaxWidth(Util.dp2px(context, 148));
            ansRb.setId(j);
            ansRb.setText(String.valueOf(j));
            ansRb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (String.valueOf(j).equals(useranswer)) {
                isCacheSel = true;
                ansRb.setChecked(true);
            }
            newAnsView.addView(ansRb);
            array_ans[i] = ansRb;
            array_erb[i] = erb;
        }
        // The group lives inside decode_ans; getDecodeAnswerView hides decode_ans and returns the
        // group itself.
        decode_ans.addView(newAnsView);
        return decodeLayout;
    }

    @Override
    public View getDecodeAnswerView(Context context, String answer) {
        // Builds the views on demand with black text if nothing has been built yet.
        if (decodeLayout == null) {
            getDecodeViews(context, answer, Color.BLACK);
        }
        decode_ans.setVisibility(View.GONE);
        return newAnsView;
    }

    private boolean isHavereply;

    @Override
    public boolean isUserAnswerRight() {
        if (mAnswer == null) {
            return false;
        }
        if (question.getCorrectAnswer() != null
                && question.getCorrectAnswer().size() > 0) {
            String rightAnswer = getRightAnswer();
            // Ignoring case lets a stored correct answer of "b" match the chosen "B".
            if (mAnswer.equalsIgnoreCase(rightAnswer)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHaveReply() {
        return isHavereply;
    }

    @Override
    public String getRightAnswer() {
        // Returns the first correct-answer entry, or null when the list is null or empty.
        if (question.getCorrectAnswer() != null
                && question.getCorrectAnswer().size() > 0) {
            return question.getCorrectAnswer().get(0);
        }
        return null;
    }

    @Override
    public EBagDataResult getUserAnswer() {
        EBagDataResult result = new EBagDataResult();
        result.setId(String.valueOf(question.getId()));
        result.setAnswerType(AnswerType.SINGLE_CHOICE);
        ArrayList<String> answers = new ArrayList<>();
        // Always one element, which is null if nothing has been chosen yet.
        answers.add(0, mAnswer);
        result.setAnswers(answers);
        return result;
    }

    @Override
    public void loadResult(boolean isRight) {
        // The isRight flag is not used; this only notifies the listener.
        if (mResultShowListener != null) {
            mResultShowListener.OnResultLoadCompleted();
        }
    }

    @Override
    public void showResult() {
        // A ViewStub can be inflated only once and then leaves its parent, so the parent check and
        // the null fields keep it inflated a single time.
        if (tv_result == null && iv_result == null) {
            ViewParent viewParent = viewStub.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                View result = viewStub.inflate();
                iv_result = Util.initResultImage(result);
                tv_result = Util.initResultText(result);
            }
        }
        String answer = question.getAnswer();
        if (!TextUtils.isEmpty(answer)) {
            // Removing all whitespace catches answer text that is blank or just an empty
            // paragraph. Those cases fall back to the first correct answer, which then must exist.
            String tempAns = answer.replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(tempAns) && !tempAns.equals("<p></p>")) {
                Util.showResult2(isUserAnswerRight(), iv_result, tv_result, question.getAnswer());
            } else {
                Util.showResult(isUserAnswerRight(), iv_result, tv_result, question.getCorrectAnswer().get(0));
            }
        } else {
            Util.showResult(isUserAnswerRight(), iv_result, tv_result, question.getCorrectAnswer().get(0));
        }
    }

    @Override
    public void setOnResultShowListener(
            DecodeListener.OnResultShowListener onResultShowListener) {
        mResultShowListener = onResultShowListener;
    }

    @Override
    public void clear() {
        Log.d("SingleChoiceDecoder", "---clear---");
    }

    @Override
    public void OnEnter(int id, String name) {
    }

    @Override
    public void setEnableAnswer(boolean enable) {
        // Toggles only the option rows, not the answer buttons, and needs getDecodeViews to have
        // filled array_erb first.
        for (ExerciseRadioButton erb : array_erb) {
            erb.setEnabled(enable);
        }
    }

    @Override
    public void showTeacherAnswer() {
        // Chooses the shown answer by the same rule as showResult.
        tav.inflate();
        String answer = question.getAnswer();
        if (!TextUtils.isEmpty(answer)) {
            String tempAns = answer.replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(tempAns) && !tempAns.equals("<p></p>")) {
                tav.setAnswerTextByParser(question.getAnswer());
            } else {
                tav.setAnswerTextByParser(question.getCorrectAnswer().get(0));
            }
        } else {
            tav.setAnswerTextByParser(question.getCorrectAnswer().get(0));
        }
    }

    @Override
    public void stopPlay() {
        // Stopping is the same as pausing: the player is kept, so playback resumes from its
        // current position.
        pausePlay();
    }

    @Override
    public void pausePlay() {
        // Queued progress ticks are removed first, so the Handler cannot reschedule itself after
        // the pause.
        mHandler.removeCallbacksAndMessages(null);
        setPlayerState(STATE_MUSIC_CLOSE);
        if (mediaPlayer == null || !isPrepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void connectPlay() {

    }

    @Override
    public void destoryPlay() {
        if (mediaPlayer != null) {
            // The field is set to null after release, so the Handler and onClick bail out instead
            // of touching a released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return this;
    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    @Override
    public void setOnSpokenStateChanged(int state) {
    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener onSpokenClickListener) {
    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {
    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener listener) {
    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {
    }

    /**
     * Always true, since a choice answer has nothing to upload.
     */
    @Override
    public boolean isUploadComplete() {
        return true;
    }

    @Override
    public void setUserSpokenSocre(String recordPath, ArrayList<Words> words,
                                   boolean isLastEnter, int questionId) {
    }

    @Override
    public void showParseViews(boolean show, boolean isShowAnswer) {
        // Needs both views; if either is missing, nothing changes.
        if (parseDatasView == null) {
            return;
        }
        if (decode_ans == null) {
            return;
        }
        if (show) {
            parseDatasView.setVisibility(View.VISIBLE);
            decode_ans.setVisibility(View.GONE);
        } else {
            parseDatasView.setVisibility(View.GONE);
            decode_ans.setVisibility(View.VISIBLE);
        }
        // isShowAnswer overrides the else branch: with show false and isShowAnswer true, both the
        // parse view and the answer area stay hidden.
        if (isShowAnswer) {
            decode_ans.setVisibility(View.GONE);
        }
    }

    @Override
    public void setParseDatas(String start, String dis, String speed) {
        if (parseDatasView != null) {
            parseDatasView.setDatas(start, dis, speed);
        }
    }

    /**
     * Unchecks every option row except the one with this id, then checks the matching answer
     * button, whose group in turn reports the choice.
     */
    public void OnChecked(boolean isChecked, int id) {
        for (ExerciseRadioButton erb : array_erb) {
            if (erb != null && erb.getId() != id) {
                erb.setChecked(false);
            }
        }
        for (RadioButton rb : array_ans) {
            if (rb != null && rb.getId() == id) {
                rb.setChecked(true);
            }
        }
    }

    // Option ids are the character codes of the option letters 'A'..'Z'
    public void showUserAnswer(int id) {
        // 65 to 90 are 'A' to 'Z'. Other ids, such as -1 when a group is cleared, are ignored and
        // the previous answer is kept.
        if (id >= 65 && id <= 90) {
            isHavereply = true;
            mAnswer = String.valueOf((char) id);
            if (answerSpace != null) {
                Editable editable = tv_title.getEditableText();
                // Replaces the blank's range with the letter and resets its end, so the next pick
                // replaces exactly that letter: a blank at 10..14 becomes "B" at 10..11.
                editable.replace(answerSpace.start, answerSpace.end, mAnswer);
                answerSpace.end = answerSpace.start + mAnswer.length();
                tv_title.setText(editable, TextView.BufferType.EDITABLE);
            }

            // Asks the host to advance only for real user picks, not for a restored answer.
            if (onChangeToNextDecodeListener != null && !isCacheSel) {
                onChangeToNextDecodeListener.onChanged();
            }
            isCacheSel = false;
        }
    }

    @Override
    public void setChoiceStyle(int fristChoiceColor, int titleColor) {
        this.fristChoiceColor = fristChoiceColor;
        this.titleColor = titleColor;
    }

    @Override
    public void toggleComposition(boolean show) {
    }

    @Override
    public void showDialog(boolean show) {
    }

    @Override
    public void setOnPlayerChangeListener(
            BigQuestionDecoder.OnPlayerChangeStateListener onPlayerChangeStateListener) {
    }

    @Override
    public String getSpokenInputValues() {
        return "";
    }

    private DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener;

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener) {
        this.onChangeToNextDecodeListener = onChangeToNextDecodeListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * At the end of the track, shows the paused state, stops the progress loop and empties the
     * bar.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayerState(STATE_MUSIC_CLOSE);
        mHandler.removeMessages(STATE_HANDLER_MSG);
        if (mButtonProgress != null) {
            mButtonProgress.setProgress(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The music bar appears only once the audio is ready, and it starts in the paused state.
        mMusicView.setVisibility(View.VISIBLE);
        setPlayerState(STATE_MUSIC_CLOSE);
        isPrepared = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, which resets the controls.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (mediaPlayer == null || mMusicTrunoff == null || mMusicTrunon == null || mHandler == null) {
            return;
        }
        // Any queued tick is cleared before both branches, so at most one progress loop runs. The
        // "off" control starts playback and the loop at once, and the "on" control pauses.
        mHandler.removeMessages(STATE_HANDLER_MSG);
        if (id == R.id.music_control_trun_off) {
            mediaPlayer.start();
            setPlayerState(STATE_MUSIC_OPEN);
            mHandler.sendEmptyMessage(STATE_HANDLER_MSG);
        } else if (id == R.id.music_control_trun_on) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            setPlayerState(STATE_MUSIC_CLOSE);
        }
    }
}
