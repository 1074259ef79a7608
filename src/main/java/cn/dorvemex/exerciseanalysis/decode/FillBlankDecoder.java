/*
 * Shows a fill-in-the-blank question and records the answer for each blank. The question content
 * is parsed into a title view with clickable blank spans, and text sent back through OnEnter is
 * written into those spans by handleEnter and stored in mUserAnswer. That map then drives grading,
 * the check that every blank is filled, and the answer string this class returns. For category 59
 * questions that have a speech attachment, a MediaPlayer is prepared asynchronously and controlled
 * by play and pause buttons, while a main-looper handler updates a progress bar once per second.
 * init must run before getDecodeViews, because it creates the answer map and stores the cached
 * answer that getDecodeViews replays into the blanks.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 描述 :填空题解码类
 */
class FillBlankDecoder extends BaseDecoder implements DecoderInterface, FillBlankSpan.OnSpanClickListener, EditWindow.OnEnterListener, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Receives blank clicks passed on by OnClick, unless answering is disabled; it is set through
     * setOnSpanClickListener.
     */
    FillBlankSpan.OnSpanClickListener mSpanListener;

    private ViewStub viewStub;

    private ImageView iv_result;

    private TextView tv_result;

    /**
     * While true, OnClick drops blank clicks; setEnableAnswer sets it and the three-view
     * getDecodeViews clears it.
     */
    private boolean isShowResult;

    private DecodeListener.OnResultShowListener mResultShowListener;

    /**
     * Maps each span id to its entered text, with an empty string for a blank that has no text
     * yet; init creates it anew, discarding earlier entries.
     */
    private SparseArray<String> mUserAnswer;

    private DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener;

    private TeacherAnswerView tav;

    /**
     * Comma-separated cached answer from init, replayed into the blanks by getDecodeViews; it
     * stays empty when init receives null.
     */
    private String useranswer = "";
    private MediaPlayer mediaPlayer;

    /**
     * Set while cached answers are replayed and cleared after an entry arrives through OnEnter.
     */
    private boolean isCacheSel = false;

    /**
     * Blank-span count, captured by handleEnter on an entry made while the answer map is empty;
     * isCanNext compares the map size with it.
     */
    private int mFillBlankCount; // 填空的个数

    /**
     * Set by onPrepared; pausePlay checks it so that a player still preparing is not paused.
     */
    private boolean isPrepared = false; // 是否准备就绪

    @Override
    public View getDecodeAnswerView(Context context, String answer) {
        return null;
    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return this;
    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    public void showUserAnswer(String answer) {

    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener onUploadListener) {

    }

    @Override
    public void connectPlay() {

    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {

    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public String getSpokenInputValues() {
        return "";
    }

    @Override
    public void setUserSpokenSocre(String url, ArrayList<Words> words, boolean isQuestWord, int correctCount) {

    }

    @Override
    public boolean isUploadComplete() {
        return true;
    }

    @Override
    public void showDialog(boolean bool) {

    }

    @Override
    public void setOnSpokenStateChanged(int state) {

    }

    @Override
    public void setChoiceStyle(int styleType, int styleValue) {

    }

    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {

    }

    @Override
    public void toggleComposition(boolean show) {

    }

    @Override
    public void init(EBagQuestion question, String answer) {
        this.question = question;
        mUserAnswer = new SparseArray<>();
        if (answer != null) {
            useranswer = answer;
        }
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return question;
    }

    /**
     * Returns a bare title, the result stub and the teacher-answer stub, without parsing the
     * question content, and re-enables blank clicks.
     */
    @Override
    public View[] getDecodeViews(Context context, String answer) {
        isShowResult = false;
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        tv_title.setTextColor(Color.BLACK);
        viewStub = Util.getResultView(context);
        tav = new TeacherAnswerView(context);
        return new View[]{tv_title, viewStub, tav.getViewStub()};
    }

    @Override
    public View getDecodeViews(Context context, String answer, @ColorInt int index) {
        // Parsing must happen before the replay below, because handleEnter finds blanks by looking
        // up FillBlankSpan objects in the title's editable text.
        initView(context, R.layout.layout_decode_view);
        Util.setDefaultTitle(tv_title);

        Parser.parseFillBlank(tv_title, question.getContent(), this, null);

        tv_title.setTextColor(Color.BLACK);

        //填空题中听力的加载
        try {
            // Audio is set up only for category 59 when the first accessory has a non-empty first
            // speech entry; in every other case the music view is hidden.
            if ((question.getCategory() == 59)
                    && question.getAccessory() != null
                    && question.getAccessory().size() > 0
                    && question.getAccessory().get(0).getSpeechs() != null
                    && question.getAccessory().get(0).getSpeechs().size() > 0
                    && !TextUtils.isEmpty(question.getAccessory().get(0).getSpeechs().get(0))) {
                // 未播放时显示，点击开始播放
                mMusicTrunoff.setOnClickListener(this);
                // 播放时显示，点击暂停
                mMusicTrunon.setOnClickListener(this);
                // 创建音乐播放对象
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);

                isPrepared = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.reset();
                // The first speech entry is treated as a path appended to a fixed media base;
                // prepareAsync returns at once, and onPrepared later shows the controls.
                mediaPlayer.setDataSource("http://media.example" + question.getAccessory().get(0).getSpeechs().get(0));
                mediaPlayer.prepareAsync();
            } else {
                mMusicView.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 恢复答案

        if (!Objects.equals(useranswer, "")) {
            // Index i is used as the span id, so the cached values must follow span-id order;
            // "a,,c" leaves blank 1 as a placeholder, and String.split drops trailing empties, so
            // "a,b," replays two blanks.
            String[] userAs = useranswer.split(",");
            for (int i = 0; i < userAs.length; i++) {
                handleEnter(i, userAs[i]);
                isCacheSel = true;
            }
        }

        return decodeLayout;
    }

    @Override
    public void showParseViews(boolean visibility, boolean isContentShow) {
        // Showing the analysis hides the answer area and the reverse; isContentShow hides the
        // answer area in either case.
        if (parseDatasView == null) return;
        if (decode_ans == null) return;
        if (visibility) {
            parseDatasView.setVisibility(View.VISIBLE);
            decode_ans.setVisibility(View.GONE);
        } else {
            parseDatasView.setVisibility(View.GONE);
            decode_ans.setVisibility(View.VISIBLE);
        }

        if (isContentShow) {
            decode_ans.setVisibility(View.GONE);
        }
    }

    @Override
    public void setParseDatas(String analysis, String reference, String comment) {
        if (parseDatasView != null) {
            parseDatasView.setDatas(analysis, reference, comment);
        }
    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener) {
        this.onChangeToNextDecodeListener = onChangeToNextDecodeListener;
    }

    /**
     * 逐个比较正确答案与用户填写的答案（忽略空白与大小写）
     *
     * @return 用户是否填写正确答案
     */
    @Override
    public boolean isUserAnswerRight() {
        // Regex "\\s*" strips all whitespace and the comparison ignores case, so a correct "New
        // York" matches an entry of "newyork"; the counts must match first.
        if (question.getCorrectAnswer() == null) {
            return false;
        }
        if (mUserAnswer == null || mUserAnswer.size() == 0) {
            return false;
        }
        List<String> corrAnswerArr = question.getCorrectAnswer();
        if (mUserAnswer.size() != corrAnswerArr.size()) {
            return false;
        }
        for (int i = 0; i < corrAnswerArr.size(); i++) {
            String ta = corrAnswerArr.get(i);
            // Keys are span ids, so the i-th correct answer is paired with the blank whose id is
            // i.
            String sa = mUserAnswer.get(i);
            ta = ta.replaceAll("\\s*", "").trim();
            sa = sa.replaceAll("\\s*", "").trim();
            if (!ta.equalsIgnoreCase(sa)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isHaveReply() {
        return mUserAnswer != null && mUserAnswer.size() != 0;
    }

    /**
     * @return 所有空都已填写时返回true
     */
    public boolean isCanNext() {
        // True only when the map holds one non-empty entry for each counted blank.
        if (mUserAnswer == null || mUserAnswer.size() == 0) {
            return false;
        }
        if (mUserAnswer.size() != mFillBlankCount) {
            return false;
        }
        for (int i = 0; i < mUserAnswer.size(); i++) {
            String str = mUserAnswer.get(i);
            if (TextUtils.isEmpty(str) || str.equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 填空题处理
     *
     * @return 正确答案，每个答案后接逗号；如 “1,s,5,”
     */
    @Override
    public String getRightAnswer() {
        // Returns null when there are no correct answers; otherwise the format is the one shown in
        // the Javadoc above.
        if (question.getCorrectAnswer() == null || question.getCorrectAnswer().size() <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String str : question.getCorrectAnswer()) {
            builder.append(str).append(",");
        }
        return builder.toString();
    }

    @Override
    public EBagDataResult getUserAnswer() {
        EBagDataResult dataResult = new EBagDataResult();
        dataResult.setId(String.valueOf(question.getId()));
        dataResult.setAnswerType(AnswerType.FILL_BLANK);
        StringBuilder answers = new StringBuilder();
        ArrayList<String> answerResult = new ArrayList<>();
        // Values are read by keys 0 to size-1 and joined with commas, then the trailing comma is
        // cut, so {0:"a",1:"",2:"c"} gives "a,,c", the same format getDecodeViews replays.
        for (int i = 0; i < mUserAnswer.size(); i++) {
            answers.append(mUserAnswer.get(i)).append(",");
        }
        if (answers.length() > 0) {
            answers = new StringBuilder(answers.substring(0, answers.length() - 1));
        }
        // The whole joined string is placed in a single-element list.
        answerResult.add(0, answers.toString());
        dataResult.setAnswers(answerResult);
        return dataResult;
    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {
        mSpanListener = listener;
    }

    @Override
    public void loadResult(boolean isRight) {
        // isRight is not used; this only tells the listener that loading is complete.
        if (mResultShowListener != null) mResultShowListener.OnResultLoadCompleted();
    }

    @Override
    public void showResult() {
        // The result stub is inflated once, and later calls reuse the image and text views.
        if (iv_result == null || tv_result == null) {
            View vs = viewStub.inflate();
            iv_result = Util.initResultImage(vs);
            tv_result = Util.initResultText(vs);
        }
        // The question's own answer text is preferred unless it is empty after whitespace removal
        // or reduces to "<p></p>" (for example "<p> </p>"); otherwise the correct answers are
        // shown joined by spaces.
        if (!TextUtils.isEmpty(question.getAnswer())) {
            String str = question.getAnswer().replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(str)) {
                if (!str.equals("<p></p>")) {
                    Util.showResult2(isUserAnswerRight(), iv_result, tv_result, question.getAnswer());
                    return;
                }
            }
        }
        Util.showResult2(isUserAnswerRight(), iv_result, tv_result, getCorrectAnswer());
    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {
        mResultShowListener = listener;
    }

    @Override
    public void clear() {
        Log.d("FillBlankDecoder", "---clear---");
    }

    @Override
    public void setEnableAnswer(boolean bool) {
        // Disabling answering sets isShowResult, which makes OnClick ignore blank clicks.
        isShowResult = !bool;
    }

    @Override
    public void showTeacherAnswer() {
        // Uses the same fallback as showResult: the question's answer text, or the space-joined
        // correct answers.
        tav.inflate();
        if (!TextUtils.isEmpty(question.getAnswer())) {
            String str = question.getAnswer().replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(str)) {
                if (!str.equals("<p></p>")) {
                    tav.setAnswerTextByParser(question.getAnswer());
                    return;
                }
            }
        }
        tav.setAnswerTextByParser(getCorrectAnswer());
    }

    @Override
    public void stopPlay() {
        pausePlay();
    }

    @Override
    public void pausePlay() {
        // Removing every pending message stops the progress tick loop; the play button is shown
        // again.
        mHandler.removeCallbacksAndMessages(null);
        setPlayerState(0);
        if (mediaPlayer != null && isPrepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

        }
    }

    @Override
    public void destoryPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Once the player is null, onClick and the progress handler return early.
            mediaPlayer = null;
        }
    }

    /**
     * 处理输入后的答案
     *
     * @param spanID 编号，处理该spanID下的文本更改
     * @param str    文本输入内容，为空时填入占位空白
     */
    private void handleEnter(int spanID, String str) {
        Editable et = (Editable) tv_title.getEditableText();
        FillBlankSpan[] spans = et.getSpans(0, et.length(), FillBlankSpan.class);

        // The blank count is captured only while the map is empty, which is normally on the first
        // entry or replay.
        if (mUserAnswer.size() == 0) {
            mFillBlankCount = spans.length;
        }

        for (FillBlankSpan span : spans) {
            if (span.id == spanID) {
                int start = et.getSpanStart(span), end = et.getSpanEnd(span);
                span.text = str;
                // The span is removed before the replace and set again over the new range, so it
                // covers exactly the new text: "cat" becomes a full-width space, "cat" and another
                // full-width space, and the span is 5 characters long.
                et.removeSpan(span);
                if (TextUtils.isEmpty(str)) {
                    mUserAnswer.put(spanID, "");
                    // An empty entry becomes three full-width spaces, which keeps an empty blank
                    // visible and clickable.
                    et.replace(start, end, "\u3000\u3000\u3000");
                    et.setSpan(span, start, start + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    mUserAnswer.put(spanID, str);
                    StringBuilder builder = new StringBuilder(str);
                    builder.insert(0, "\u3000");
                    builder.append("\u3000");
                    str = builder.toString();
                    et.replace(start, end, str);
                    et.setSpan(span, start, start + str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // 将输入后的内容替换到题目文本当中，并设置新的spans
                tv_title.setText(et);
            } else {
                // 其他未填写的空记为空串
                if (TextUtils.isEmpty(mUserAnswer.get(span.id))) {
                    // Giving every other blank a key means that after any entry the map size
                    // equals the number of blanks, which the size checks in grading and isCanNext
                    // rely on.
                    mUserAnswer.put(span.id, "");
                }
            }
        }
    }

    private void setPlayerState(int state) {
        // State 0 shows the play button; any other value shows the pause button.
        if (mMusicTrunon == null || mMusicTrunoff == null) return;
        if (state == 0) {
            mMusicTrunoff.setVisibility(View.VISIBLE);
            mMusicTrunon.setVisibility(View.GONE);
        } else {
            mMusicTrunoff.setVisibility(View.GONE);
            mMusicTrunon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnClick(View view, int id, String answer) {
        if (isShowResult) return;
        if (mSpanListener != null) mSpanListener.OnClick(view, id, answer);
    }

    @Override
    public void OnEnter(int position, String str) {
        // A live entry from the edit window, handled the same way as a cached replay.
        handleEnter(position, str);
        isCacheSel = false;
    }

    /**
     * Joins the correct answers with single spaces and drops the last space: ["1","s"] gives "1
     * s". Returns an empty string when there are no correct answers.
     */
    private String getCorrectAnswer() {
        if (question.getCorrectAnswer() == null || question.getCorrectAnswer().size() <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String str : question.getCorrectAnswer()) {
            builder.append(str);
            builder.append(" ");
        }
        // The earlier return for an empty list means this always removes a trailing space and
        // never runs on an empty builder.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns early when the player or any control is missing, which includes questions with
        // no audio and a player that has been released.
        if (mediaPlayer == null || mMusicTrunoff == null || mMusicTrunon == null || mHandler == null)
            return;
        // The pending tick is removed before either branch, so pressing play repeatedly never
        // starts two tick loops.
        mHandler.removeMessages(0x100);
        if (id == R.id.music_control_trun_off) {
            mediaPlayer.start();
            setPlayerState(1);
            // An immediate tick starts the loop, which then repeats every second while playing.
            mHandler.sendEmptyMessage(0x100);
        } else if (id == R.id.music_control_trun_on) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            setPlayerState(0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setPlayerState(0);
        // On completion the progress bar is reset to 0 and the play button is shown again.
        mHandler.removeMessages(0x100);
        if (mButtonProgress != null) {
            mButtonProgress.setProgress(0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion, which resets the controls.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The controls become visible only now that the audio is ready to start.
        mMusicView.setVisibility(View.VISIBLE);
        isPrepared = true;
        setPlayerState(0);
    }

    /**
     * Message 0x100 is the progress tick; it reschedules itself only while playing, so a pause
     * ends the loop. For example, 30000 ms into 120000 ms gives a progress of 25.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mediaPlayer == null) return;
            if (msg.what == 0x100) {
                if (mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    int progress = currentPosition * 100 / duration;
                    mButtonProgress.setProgress(progress);
                    mHandler.sendEmptyMessageDelayed(0x100, 1000);
                }
            }
        }
    };
}
