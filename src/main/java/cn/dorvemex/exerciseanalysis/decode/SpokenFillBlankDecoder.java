/*
 * Renders a spoken-evaluation fill-in-the-blank question and shows its per-character scores.
 * getDecodeViews inflates the layout, binds the recording controls to this object, creates a
 * MediaPlayer and parses the question content into tv_title. When parsing ends, setUserSpokenSocre
 * writes each correct answer into its blank and colours it by score, then puts the user's answer
 * into the last Space. setOnSpokenStateChanged switches the controls among five integer states,
 * and onClick forwards taps to the registered SpokenTestDecoder.OnSpokenClickListener. init must
 * run before getDecodeViews, because parsing, answer building and handleEnter read question and
 * mUserAnswer.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 语音评测填空题解析类
 *
 */
public class SpokenFillBlankDecoder extends BaseDecoder implements DecoderInterface, View.OnClickListener, FillBlankSpan.OnSpanClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public static final String MATCHER_DEFAULT = "[\\u4e00-\\u9fa5]";
    /**
     * Maps a blank id to the text written into that blank; handleEnter stores "" for other blanks
     * only when they have no entry yet.
     */
    private SparseArray<String> mUserAnswer;
    private ImageView mContentImg, startImg, stopImg, nextImg;
    private TextView replayImg, mTipBtn;
    private ImageView stopBorderImg;
    private RelativeLayout stopVoice, control_layout;
    private TextView tipsControl, nextTxt, tips_txt;
    private LinearLayout replayVideo;
    /**
     * The last Space found in tv_title after parsing; its end is moved after each replacement so
     * the next replacement covers the text written last.
     */
    private Space answerSpace;
    private RelativeLayout loadLayout;
    private String useranswer;

    /**
     * Stays false until getDecodeViews has bound the views, so setOnSpokenStateChanged can record
     * a state before any view exists without touching null fields.
     */
    private Boolean isStart = false;

    private LinearLayout mTipsLayout;
    /**
     * Number of FillBlankSpan objects seen by the first handleEnter call made while mUserAnswer
     * was still empty.
     */
    private int mFillBlankCount;
    private View tips_divide;
    private Animation animation;

    private SpokenTestDecoder.OnSpokenClickListener listener;

    private Context context;

    private MediaPlayer mediaPlayer;

    /**
     * Scoring results from the last setUserSpokenSocre call; isHaveReply is true only when this
     * list is non-empty.
     */
    private List<Words> words = new ArrayList<>();

    /**
     * Current control state, one of the STATE_SPOKEN_* values below; it starts at
     * STATE_SPOKEN_START and getDecodeViews applies it again to the new views.
     */
    private int state = 0;
    private static final int STATE_SPOKEN_START = 0;
    private static final int STATE_SPOKEN_STOP = 1;
    private static final int STATE_SPOKEN_FINISH_START = 2;
    private static final int STATE_SPOKEN_FINISH_STOP = 3;
    private static final int STATE_SPOKEN_LOADDING = 4;

    @Override
    public void init(EBagQuestion question, String answer) {
        // A fresh SparseArray drops blank texts recorded for an earlier question.
        this.question = question;
        this.useranswer=answer;
        mUserAnswer = new SparseArray<>();
    }

    @Override
    public View[] getDecodeViews(Context context, String answer) {
        // Returns no views; this decoder builds its UI only through the three-argument overload.
        return new View[0];
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getDecodeViews(Context context, String answer, int answerIndex) {
        View view = View.inflate(context, R.layout.layout_decode_spoken, null);
        this.context = context;
        this.tv_title = view.findViewById(R.id.content_text);
        startImg = view.findViewById(R.id.start_voice_img);
        replayImg = view.findViewById(R.id.replay_video_img);
        nextImg = view.findViewById(R.id.next_video_img);
        stopVoice = view.findViewById(R.id.stop_voice);
        nextTxt = view.findViewById(R.id.next_video_txt);
        stopImg = view.findViewById(R.id.stop_voice_rotate_img);
        stopBorderImg = view.findViewById(R.id.stop_voice_img);
        tipsControl = view.findViewById(R.id.video_control_txt);
        replayVideo = view.findViewById(R.id.replay_video);
        tips_txt = view.findViewById(R.id.tips_txt);
        tips_divide = view.findViewById(R.id.tips_divide);
        control_layout = view.findViewById(R.id.control_layout);
        mContentImg = view.findViewById(R.id.content_voice);
        mTipBtn = view.findViewById(R.id.tips_view);
        mTipsLayout = view.findViewById(R.id.tips_layout);
        animation = AnimationUtils.loadAnimation(context, R.anim.exercise_spoken_ratate);
        loadLayout = view.findViewById(R.id.progress_layout);
        // Releases the player from any earlier call so a repeated inflate does not keep two native
        // players; the new one plays on the music stream and reports prepare, completion and error
        // to this object.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        stopVoice.setOnClickListener(this);
        startImg.setOnClickListener(this);
        replayImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        mTipBtn.setOnClickListener(this);
        // isStart must be set before the state is reapplied, otherwise setOnSpokenStateChanged
        // would return without updating the new views.
        isStart = true;
        mContentImg.setVisibility(View.GONE);
        setOnSpokenStateChanged(state);
        // Once parsing reports its end, the stored answer and words are reapplied with
        // isBestChange true, so the blanks are filled again without playing a feedback sound; with
        // no words, setUserSpokenSocre returns early.
        Parser.parseFillBlank(tv_title, question.getContent(), null, new Parser.OnEndLister() {
            @Override
            public void end() {
                if (tv_title.getSpace() != null && tv_title.getSpace().size() > 0) {
                    answerSpace = (Space) tv_title.getSpace().getLast();
                }
                setUserSpokenSocre(useranswer, (ArrayList<Words>) words, true, 0);
            }
        });
        return view;
    }

    @Override
    public void setEnableAnswer(boolean enable) {
    }

    @Override
    public View getDecodeAnswerView(Context context, String answer) {
        // Inflates a fresh copy of the layout without binding any of its views or listeners.
        View view = View.inflate(context, R.layout.layout_decode_spoken, null);
        return view;
    }

    @Override
    public boolean isHaveReply() {
        if (words == null || words.size() <= 0)
            return false;
        return true;
    }

    @Override
    public boolean isUserAnswerRight() {
        return false;
    }

    @Override
    public void showTeacherAnswer() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {
    }

    @Override
    public void connectPlay() {
    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public EBagDataResult getUserAnswer() {
        // Packs the whole stored answer string as the single entry of a FILL_BLANK result for this
        // question's id.
        EBagDataResult eBagDataResult = new EBagDataResult();
        eBagDataResult.setId(String.valueOf(question.getId()));
        eBagDataResult.setAnswerType(AnswerType.FILL_BLANK);
        ArrayList<String> answers = new ArrayList<>();
        answers.add(0, useranswer);
        eBagDataResult.setAnswers(answers);
        return eBagDataResult;
    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {

    }

    @Override
    public void loadResult(boolean loadAnswer) {

    }

    @Override
    public void setParseDatas(String explanation, String rightAnswer, String key) {

    }

    @Override
    public void stopPlay() {
        // Only pauses, so the player keeps its position; pausePlay below does the same.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void pausePlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void destoryPlay() {
        // After release the field is null, so onClick returns early and playSound does nothing
        // until getDecodeViews creates a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isUploadComplete() {
        return false;
    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener listener) {

    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return null;
    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {

    }

    @Override
    public void setChoiceStyle(int index, int style) {

    }

    @Override
    public void toggleComposition(boolean isShow) {

    }

    @Override
    public void showResult() {

    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {

    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return null;
    }

    @Override
    public void showDialog(boolean isShow) {

    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public void showParseViews(boolean needCompossition, boolean isShowRemark) {
        // Does nothing before the views are bound; needCompossition true hides the tip text,
        // divider and control bar, false shows all three.
        if (tips_divide != null && tips_txt != null && control_layout != null) {
            if (needCompossition) {
                tips_txt.setVisibility(View.GONE);
                tips_divide.setVisibility(View.GONE);
                control_layout.setVisibility(View.GONE);
            } else {
                tips_txt.setVisibility(View.VISIBLE);
                tips_divide.setVisibility(View.VISIBLE);
                control_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnSpokenStateChanged(int state) {
        // The state is stored even before binding, and getDecodeViews applies it later.
        this.state = state;
        if (!isStart)
            return;
        // Both recording states show the stop button and spin stopBorderImg; both idle states show
        // the start button and clear the animation. Only FINISH_START changes the next button to
        // its submit background and label, and no branch changes it back.
        if (state == STATE_SPOKEN_START) {
            startImg.setVisibility(View.VISIBLE);
            stopVoice.setVisibility(View.GONE);
            tipsControl.setText("开始录音");
            stopBorderImg.clearAnimation();
            loadLayout.setVisibility(View.GONE);
        } else if (state == STATE_SPOKEN_STOP) {
            startImg.setVisibility(View.GONE);
            stopVoice.setVisibility(View.VISIBLE);
            tipsControl.setText("结束录音");
            stopBorderImg.startAnimation(animation);
            loadLayout.setVisibility(View.GONE);
        } else if (state == STATE_SPOKEN_FINISH_START) {
            startImg.setVisibility(View.VISIBLE);
            stopVoice.setVisibility(View.GONE);
            nextImg.setBackgroundResource(R.drawable.bg_voice_submit_select);
            stopBorderImg.clearAnimation();
            tipsControl.setText("开始录音");
            nextTxt.setText("完成提交");
            loadLayout.setVisibility(View.GONE);
        } else if (state == STATE_SPOKEN_FINISH_STOP) {
            startImg.setVisibility(View.GONE);
            stopVoice.setVisibility(View.VISIBLE);
            tipsControl.setText("结束录音");
            stopBorderImg.startAnimation(animation);
            loadLayout.setVisibility(View.GONE);
            // While recording after a finished attempt, tv_title is parsed again from the raw
            // question content.
            Parser.parse(tv_title, question.getContent());
        } else if (state == STATE_SPOKEN_LOADDING) {
            // Hides both start and stop so neither can be tapped until another state is set.
            loadLayout.setVisibility(View.VISIBLE);
            tipsControl.setText("正在评测");
            startImg.setVisibility(View.GONE);
            stopVoice.setVisibility(View.GONE);
        }
    }

    @Override
    public String getSpokenInputValues() {
        // Joins the correct answers with commas and drops the trailing comma, e.g. ["cat","dog"]
        // gives "cat,dog"; a null or empty list gives "". onClick passes this string to
        // onStartClick.
        List<String> answers = question.getCorrectAnswer();
        StringBuilder sb = new StringBuilder();
        if (answers != null && answers.size() > 0) {
            for (String answer : answers) {
                sb.append(answer).append(",");
            }
        }
        if (sb.length() > 0) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        return sb.toString();
    }

    @Override
    public void setUserSpokenSocre(String useranswer, ArrayList<Words> words, boolean isBestChange, int wei) {
        // Both values are stored before the early return, so the end callback in getDecodeViews
        // can apply them once tv_title exists.
        this.useranswer=useranswer;
        this.words = words;
        if (this.words == null || this.words.size() <= 0 || tv_title == null || tv_title.getEditableText() == null)
            return;
        // Must not be null here, since size() is called on it in the loop.
        List<String> correctAnswers = question.getCorrectAnswer();
        int wordsCount = 0;
        for (int i = 0; i < correctAnswers.size(); i++) {
            List<Words> wordsList = null;
            boolean isSub = false;
            // The mode comes only from the first element. If it has a non-empty word, every blank
            // gets its answer in plain black. Otherwise words holds one entry per character across
            // all answers in order, and each blank takes its slice: answers "ab" and "cde" take
            // [0,2) and [2,5), so words needs at least 5 entries or subList throws.
            if (this.words.get(0).getWord() != null && !this.words.get(0).getWord().isEmpty()) {
                isSub = false;
            } else {
                isSub = true;
                wordsList = this.words.subList(wordsCount, wordsCount + correctAnswers.get(i).length());
            }
            handleEnter(i, correctAnswers.get(i), isSub, wordsList);
            wordsCount += correctAnswers.get(i).length();
        }
        if (replayVideo != null)
            replayVideo.setVisibility(View.VISIBLE);
        // Replaces the last Space's range with the full answer and moves its end, e.g. start 10
        // with "hello" gives end 15; useranswer must be non-null at this point.
        if (answerSpace != null) {
            Editable editable = tv_title.getEditableText();
            editable.replace(answerSpace.start, answerSpace.end, useranswer);
            answerSpace.end = answerSpace.start + useranswer.length();
            tv_title.setText(editable, TextView.BufferType.EDITABLE);
        }
        playSound(isBestChange, wei);
    }

    /**
     * Plays feedback only for a new attempt (isBestChange false) once the views and player exist.
     * wei 80 or more picks perfect, 70–79 good, 60–69 notgood, 0–59 again, negative hardwork; e.g.
     * wei 75 plays good. The replacement from MediaPlayer.create has none of this object's
     * listeners attached.
     */
    private void playSound(boolean isBestChange, int wei) {
        if (context != null && mediaPlayer != null && !isBestChange) {
            int res = 0;
            if (wei >= 80) {
                res = R.raw.perfect;
            } else if (wei >= 70) {
                res = R.raw.good;
            } else if (wei >= 60) {
                res = R.raw.notgood;
            } else if (wei >= 0) {
                res = R.raw.again;
            } else {
                res = R.raw.hardwork;
            }
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(context, res);
            mediaPlayer.start();
        }
    }

    private String getWord(Words words) {
        // Prefers charX unless it is null or empty, and falls back to word.
        if (words.getCharX() != null && !Objects.equals(words.getCharX(), "")) {
            return words.getCharX();
        }
        return words.getWord();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // No action without a listener, before the views are bound, or after destoryPlay; any
        // feedback clip that is playing is paused before the tap is handled.
        if (listener == null)
            return;
        if (mTipsLayout == null) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // The tips button only toggles the tips panel; every other button closes the panel first.
        if (id == R.id.tips_view) {
            int visibility = mTipsLayout.getVisibility();
            if (visibility == View.VISIBLE) {
                mTipsLayout.setVisibility(View.GONE);
            } else {
                mTipsLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (mTipsLayout.getVisibility() == View.VISIBLE) {
            mTipsLayout.setVisibility(View.GONE);
        }
        if (id == R.id.start_voice_img) {
            listener.onStartClick(getSpokenInputValues());
        } else if (id == R.id.stop_voice) {
            // The loading state is set before the listener is notified, so the controls are
            // already hidden when onStopClick runs.
            setOnSpokenStateChanged(STATE_SPOKEN_LOADDING);
            listener.onStopClick();
        } else if (id == R.id.replay_video_img) {
            listener.onReplayClick();
        } else if (id == R.id.next_video_img) {
            listener.onNextClick();
        }
    }

    /**
     * 处理填空答案
     */
    private void handleEnter(int i, String useranswer, boolean isSub, List<Words> wordsList) {
        Editable editableText = tv_title.getEditableText();
        // Scans all blank spans each call, so the cost grows with the number of blanks times the
        // number of answers.
        FillBlankSpan[] spans = editableText.getSpans(0, editableText.length(),
                FillBlankSpan.class);
        if (mUserAnswer.size() == 0) {
            mFillBlankCount = spans.length;
        }
        for (FillBlankSpan span : spans) {
            int position = span.id;
            // Other blanks keep any text already recorded and only get "" when empty.
            if (position != i) {
                String answer = mUserAnswer.get(span.id);
                if (TextUtils.isEmpty(answer)) {
                    mUserAnswer.put(span.id, "");
                }
                continue;
            }
            int start = editableText.getSpanStart(span);
            int end = editableText.getSpanEnd(span);
            span.text = useranswer;


            // Once its span is removed, a blank no longer matches on later calls, so within one
            // rendering each blank is filled at most once.
            editableText.removeSpan(span);
            if (TextUtils.isEmpty(useranswer)) {
                mUserAnswer.put(position, "");
                // An empty answer becomes a placeholder of three wide spaces so the blank keeps
                // its width.
                editableText.replace(start, end,
                        "　　　");
            } else {
                mUserAnswer.put(position, useranswer);
                StringBuilder builder = new StringBuilder(useranswer);
                // Only one trailing space is added, since inserting "" at 0 changes nothing: "cat"
                // becomes "cat " with length 4.
                builder.insert(0, "").append(" ");
                useranswer = builder.toString();
                editableText.replace(start, end,
                        useranswer);

                int currentLength = useranswer.length();
            }

            if (isSub) {
                String wei;
                // Colours and underlines one character per score from the blank's start: 80 or
                // more green, 60–79 yellow, 30–59 orange, exactly 0 black, and 1–29 or negative
                // red.
                for (int j = 0; j < wordsList.size(); j++) {
                    int score = wordsList.get(j).getScore();
                    if (score >= 80) {
                        wei = "#1acb06";
                    } else if (score >= 60) {
                        wei = "#ffcc00";
                    } else if (score >= 30) {
                        wei = "#FF6600";
                    } else if (score == 0) {
                        wei = "#000000";
                    } else {
                        wei = "#ff2e00";
                    }
                    ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(Color.parseColor(wei));
                    editableText.setSpan(fontColorSpan, start + j, start + j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    UnderlineSpan us = new UnderlineSpan();
                    editableText.setSpan(us, start + j, start + j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Without per-character scores, the whole written text, including its trailing
                // space, is black and underlined.
                ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
                editableText.setSpan(fontColorSpan, start, start + useranswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan us = new UnderlineSpan();
                editableText.setSpan(us, start, start + useranswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The text is set again after each blank that matches.
            tv_title.setText(editableText);
        }
    }

    @Override
    public void OnClick(View v, int type, String content) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, which resets the
        // player.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins only after an asynchronous prepare finishes.
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets to the idle state, so the player needs a new data source and prepare before it
        // can play again.
        mp.reset();
    }
}
