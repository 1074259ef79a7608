/*
 * Builds and drives the view for one spoken (recorded-answer) question. getDecodeViews inflates
 * the layout, binds widgets, creates a MediaPlayer and applies the stored state, with init
 * required first to supply the question. The host sees button taps through OnSpokenClickListener
 * and pushes results back through setOnSpokenStateChanged and setUserSpokenSocre. The scored words
 * are rendered as coloured text, the recognised text is written into the last blank and a feedback
 * sound plays. The MediaPlayer is shared by the prompt audio and the feedback sound, and the
 * isCanplay and isRecorded flags decide whether a prepared clip may start.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextUtils;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Des：口语题解码布局
 */
@SuppressLint("ResourceType")
public class SpokenTestDecoder extends BaseDecoder implements DecoderInterface, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    //口语类型状态
    public final static int STATE_SPOKEN_START = 0;//开始录音
    /**
     * The five states drive setOnSpokenStateChanged. Only STATE_SPOKEN_LOADDING is set from inside
     * this class, by the stop click; every other transition comes from the host.
     */
    public final static int STATE_SPOKEN_STOP = 1;//停止录音
    public final static int STATE_SPOKEN_FINISH_START = 2;//完成录音,开始录音
    public final static int STATE_SPOKEN_FINISH_STOP = 3;//完成录音,停止录音
    public final static int STATE_SPOKEN_LOADDING = 4;//完成录音,进行评测状态
    //报告正确率
    final static int PERFECT_SCORE = 80;
    /**
     * Per-word score bands for colouring in setUserSpokenSocre: 80 and up, 60 to 79, 30 to 59,
     * below 30, with exactly 0 given its own colour.
     */
    final static int PERFECT_GOOD = 60;
    final static int PERFECT_BAD = 30;
    final static int PERFECT_EMPTY = 0;
    //用于语音播放,回答正确
    final static int EXAM_MEDIA_PLAYER_PERFECT = 80;
    /**
     * Overall score thresholds for choosing the feedback clip in playSound. A negative score falls
     * through to the default clip.
     */
    final static int EXAM_MEDIA_PLAYER_GOOD = 70;
    final static int EXAM_MEDIA_PLAYER_MID = 60;
    final static int EXAM_MEDIA_PLAYER_NONE = 0;
    //播放回答的回馈语音
    private MediaPlayer mediaPlayer;
    /**
     * Views below are null until getDecodeViews binds them, which is why several methods check
     * them first.
     */
    private ImageView stopBorderImg, startImg, nextImg, stopImg, mContentImg;
    private TextView replayImg, mTipBtn;
    private TextView nextTxt, tipsControl, tips_txt;
    private LinearLayout replayVideo;
    /**
     * Recognised text, returned by getUserAnswer and written into answerSpace by
     * setUserSpokenSocre.
     */
    private String useranswer;//传过来的数据
    private Animation animation;//录音按钮的动画
    private RelativeLayout stopVoice, load_layout;
    private RelativeLayout control_layout;
    private View tips_divide;
    /**
     * Starts empty, so isHaveReply is false until setUserSpokenSocre stores a non-empty list.
     */
    private List<Words> words = new ArrayList<>();//结果显示的文字集合
    /**
     * Kept even while views are unbound, so getDecodeViews can apply it once they exist.
     */
    private int state = STATE_SPOKEN_START;//当前的状态
    /**
     * Set only after all views are bound; until then setOnSpokenStateChanged just records the
     * state.
     */
    private Boolean isStart = false;//标示是否初始化完成
    private OnSpokenClickListener listener;//监听接口
    private LinearLayout mTipsLayout;
    /**
     * Last blank in the title. If the title has no blanks it stays null and the spoken text is
     * never inserted.
     */
    private Space answerSpace;//待填空的标志
    private Context context;
    private AnimationDrawable animationDrawable;
    /**
     * Checked by onPrepared. A prepareAsync that finishes after a pause, destroy or other click
     * finds it false and does not start.
     */
    private boolean isCanplay = true;
    /**
     * True from a start-record click until the state returns to START or FINISH_START; while true,
     * the prompt-audio button is ignored.
     */
    private boolean isRecorded = false;


    /**
     * Must run before getDecodeViews, which dereferences question.
     */
    @Override
    public void init(EBagQuestion eBagQuestion, String answer) {
        this.question = eBagQuestion;
        this.useranswer = answer;
    }

    /**
     * @return views
     */
    @Override
    public View[] getDecodeViews(Context context, String answer) {

        // This overload returns an empty array; the indexed overload below builds the real view.
        return new View[0];
    }

    /**
     * @param index   位置
     * @return view
     */
    @SuppressLint("WrongViewCast")
    @Override
    public View getDecodeViews(Context context, String answer, int index) {
        // Each call inflates a new layout and rebinds every field to it, so only the latest view
        // is driven.
        View view = View.inflate(context, R.layout.layout_decode_spoken, null);
        this.context = context;
        tv_title = (ExerciseTextView) view.findViewById(R.id.content_text);
        startImg = (ImageView) view.findViewById(R.id.start_voice_img);
        replayImg = (TextView) view.findViewById(R.id.replay_video_img);
        nextImg = (ImageView) view.findViewById(R.id.next_video_img);
        stopVoice = (RelativeLayout) view.findViewById(R.id.stop_voice);
        nextTxt = (TextView) view.findViewById(R.id.next_video_txt);
        stopImg = (ImageView) view.findViewById(R.id.stop_voice_rotate_img);
        stopBorderImg = (ImageView) view.findViewById(R.id.stop_voice_img);
        tipsControl = (TextView) view.findViewById(R.id.video_control_txt);
        replayVideo = (LinearLayout) view.findViewById(R.id.replay_video);
        tips_txt = (TextView) view.findViewById(R.id.tips_txt);
        tips_divide = view.findViewById(R.id.tips_divide);
        control_layout = (RelativeLayout) view.findViewById(R.id.control_layout);
        mContentImg = (ImageView) view.findViewById(R.id.content_voice);
        mTipsLayout = (LinearLayout) view.findViewById(R.id.tips_layout);
        mTipBtn = (TextView) view.findViewById(R.id.tips_view);
        animation = AnimationUtils.loadAnimation(context, R.anim.exercise_spoken_ratate);
        load_layout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        // getLast suggests a linked list; only the final blank receives the spoken answer.
        if (tv_title.getSpace() != null && tv_title.getSpace().size() > 0) {
            answerSpace = (Space) tv_title.getSpace().getLast();
        }
        stopVoice.setOnClickListener(this);
        startImg.setOnClickListener(this);
        replayImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        mTipBtn.setOnClickListener(this);
        // The title starts as plain question text, with letters, digits and brackets stripped for
        // Chinese subjects by getWords.
        tv_title.setText(getWords());
        isStart = true;

        // Rebuilding the view releases any earlier player so two players are not held at once.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mContentImg.setOnClickListener(this);

        // The prompt-audio button is shown only when the first accessory has a non-empty first
        // speech path, the same path onClick plays.
        if (question.getAccessory() != null
                && question.getAccessory().size() > 0
                && question.getAccessory().get(0).getSpeechs() != null
                && question.getAccessory().get(0).getSpeechs().size() > 0
                && !TextUtils.isEmpty(question.getAccessory().get(0).getSpeechs().get(0))) {
            mContentImg.setVisibility(View.VISIBLE);
        } else {
            mContentImg.setVisibility(View.GONE);
        }

        // Re-applies whatever state the host set before the views existed.
        setOnSpokenStateChanged(state);
        //初始化结果显示
        setUserSpokenSocre(useranswer, (ArrayList<Words>) words,true,0);
        return view;
    }

    /**
     * @param answer  答案
     * @return 获取解析页单个布局
     */
    @Override
    public View getDecodeAnswerView(Context context, String answer) {
        // Returns the raw layout with nothing bound or filled in.
        return View.inflate(context, R.layout.layout_decode_spoken, null);
    }

    /**
     * @return 是否有回复
     */
    @Override
    public boolean isHaveReply() {
        return words != null && words.size() > 0;
    }

    /**
     * @return 获取用户答案
     */
    @Override
    public EBagDataResult getUserAnswer() {
        // Always one answer, tagged FILL_BLANK, holding the recognised text, which may still be
        // null if none was set.
        EBagDataResult eBagDataResult = new EBagDataResult();
        eBagDataResult.setId(String.valueOf(question.getId()));
        eBagDataResult.setAnswerType(AnswerType.FILL_BLANK);
        ArrayList<String> result = new ArrayList<>();
        result.add(0, useranswer);
        eBagDataResult.setAnswers(result);
        return eBagDataResult;
    }

    /**
     * 若存在语音功能, 则释放资源
     */

    @Override
    public void destoryPlay() {
        // Nulling the field makes onClick and playSound no-ops afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isCanplay = false;

    }

    /**
     * 设置是否显示解析题和答案
     *
     * @param isShow 是否显示
     */
    @Override
    public void showParseViews(boolean isShow, boolean animation) {
        // Before getDecodeViews these are null, so the call does nothing.
        if (tips_txt == null || tips_divide == null || control_layout == null) {
            return;
        }

        // Showing the analysis hides the tips and recording controls; hiding it brings them back.
        if (isShow) {
            tips_txt.setVisibility(View.GONE);
            tips_divide.setVisibility(View.GONE);
            control_layout.setVisibility(View.GONE);

        } else {
            tips_txt.setVisibility(View.VISIBLE);
            tips_divide.setVisibility(View.VISIBLE);
            control_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 暂停播放
     */
    @Override
    public void pausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        // Also stops a clip that is still preparing from starting later in onPrepared.
        isCanplay = false;
    }


    /**
     * 设置监听接口
     */
    @Override
    public void setOnSpokenClickLister(OnSpokenClickListener listener) {
        this.listener = listener;
    }

    /**
     * 状态变化,进行样式修改
     */
    @Override
    public void setOnSpokenStateChanged(int state) {
        // The state is stored before the isStart check so it survives until views are bound.
        this.state = state;
        if (!isStart) {
            return;
        }
        if (state == STATE_SPOKEN_START) {
            //默认状态
            startImg.setVisibility(View.VISIBLE);
            stopVoice.setVisibility(View.GONE);
            load_layout.setVisibility(View.GONE);
            tipsControl.setText("开始录音");
            stopBorderImg.clearAnimation();
            // Returning to the start state allows the prompt audio to be played again.
            isRecorded = false;
        } else if (state == STATE_SPOKEN_STOP) {
            //停止
            startImg.setVisibility(View.GONE);
            stopVoice.setVisibility(View.VISIBLE);
            load_layout.setVisibility(View.GONE);
            tipsControl.setText("结束录音");
            // The border spins only while recording, and the start states clear it.
            stopBorderImg.startAnimation(animation);
        } else if (state == STATE_SPOKEN_FINISH_START) {
            //完成录音,开始录音
            startImg.setVisibility(View.VISIBLE);
            stopVoice.setVisibility(View.GONE);
            // After a first recording the next button becomes a submit button.
            nextImg.setBackgroundResource(R.drawable.bg_voice_submit_select);
            load_layout.setVisibility(View.GONE);
            stopBorderImg.clearAnimation();
            tipsControl.setText("开始录音");
            nextTxt.setText("完成提交");
            isRecorded = false;
        } else if (state == STATE_SPOKEN_FINISH_STOP) {
            //完成录音,停止
            startImg.setVisibility(View.GONE);
            stopVoice.setVisibility(View.VISIBLE);
            tipsControl.setText("结束录音");
            stopBorderImg.startAnimation(animation);
            load_layout.setVisibility(View.GONE);
            // Resets the title to plain text, dropping earlier colouring while a re-recording is
            // under way.
            tv_title.setText(getWords());
        } else if (state == STATE_SPOKEN_LOADDING) {
            //正在评测
            load_layout.setVisibility(View.VISIBLE);
            // Only the spinner shows; both record buttons are hidden until the host sets another
            // state.
            tipsControl.setText("正在评测");
            startImg.setVisibility(View.GONE);
            stopVoice.setVisibility(View.GONE);

        }

    }


    /**
     * 设置录音回馈信息
     *
     * @param userspoken 用户回答的文本
     * @param words      每个单词的得分
     * @param isMute     是否静音
     */
    @Override
    public void setUserSpokenSocre(String userspoken, ArrayList<Words> words,boolean isMute,int score) {
        // Fields are updated before the early return, so getUserAnswer and isHaveReply reflect
        // this call even when nothing is drawn.
        this.useranswer = userspoken;
        this.words = words;
        String str = getWords();

        if (words == null || words.size() <= 0 || Objects.equals(str, "") || tv_title == null) {
            return;
        }
        tv_title.setTextColor(Color.BLACK);
        // A single word "test" scored 0 leaves the title as plain text and skips the colouring.
        if (words.size() == 1 && Objects.equals(words.get(0).getWord(), "test") && words.get(0).getScore() == PERFECT_EMPTY) {
            tv_title.setText(str);
        } else {
            StringBuilder builders = new StringBuilder();
            builders.append("<p>");
            for (int i = 0; i < words.size(); i++) {
                int sorce = words.get(i).getScore();
                String spoke = getWord(words.get(i));
                int start = str.indexOf(spoke);
                if (start < 0) {
                    continue;
                }
                if (start > 0) {
                    builders.append(str.substring(0, start));
                }
                // Zero is tested first so an unscored word stays black instead of falling into the
                // lowest band.
                builders.append(sorce == PERFECT_EMPTY ? "<font color='#000000' style='word-break:break-word'>" + spoke + "</font>" :
                        (sorce >= PERFECT_SCORE) ? "<font color='#1acb06' style='word-break:break-word'>" + spoke + "</font>" :
                                (sorce >= PERFECT_GOOD) ? "<font color='#ffcc00' style='word-break:break-word'>" + spoke + "</font>" :
                                        (sorce >= PERFECT_BAD) ? "<font color='#ff6600' style='word-break:break-word'>" + spoke + "</font>" :
                                                "<font color='#ff2e00' style='word-break:break-word'>" + spoke + "</font>"
                );


                // Cuts the text past this word so a repeated word matches its next occurrence, not
                // the same one again.
                str = str.substring(start + spoke.length());
            }
            builders.append(str).append("</p>");

            // Parser renders the built HTML into the title, which is why the words are wrapped in
            // font tags.
            Parser.parse(tv_title, builders.toString());

        }
        if (replayVideo != null) {
            replayVideo.setVisibility(View.VISIBLE);
        }
        // Overwrites the blank with the spoken text and moves end so the next call replaces
        // exactly that text. Example: start 10, end 14 and "hello" give end 15.
        if (answerSpace != null) {
            Editable editable = tv_title.getEditableText();
            editable.replace(answerSpace.start, answerSpace.end, userspoken);
            answerSpace.end = answerSpace.start + userspoken.length();
            tv_title.setText(editable, TextView.BufferType.EDITABLE);
        }
        // isCanplay is set after playSound, so later prepared prompt audio may start again.
        playSound(isMute, score);
        isCanplay = true;

    }


    /**
     * 播放音频提示
     *
     * @param isMute 是否静音
     */
    public void playSound(boolean isMute, int score) {

        // Score picks the clip: 75 gives good, 65 notgood, 0 to 59 again, and a negative score
        // keeps hardwork. The old player is released and MediaPlayer.create returns a prepared
        // one, so start can follow at once; listeners are re-attached to the new instance.
        if (context != null && mediaPlayer != null && !isMute) {
            int res = R.raw.hardwork;
            if (score >= EXAM_MEDIA_PLAYER_PERFECT) {
                res = R.raw.perfect;
            } else if (score >= EXAM_MEDIA_PLAYER_GOOD) {
                res = R.raw.good;
            } else if (score >= EXAM_MEDIA_PLAYER_MID) {
                res = R.raw.notgood;
            } else if (score >= EXAM_MEDIA_PLAYER_NONE) {
                res = R.raw.again;
            }

            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(context, res);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.start();
        }
    }


    @Override
    public void stopPlay() {
    }

    @Override
    public void connectPlay() {
        
    }

    /**
     * @return 语音测评输入值,返回去除标签的纯文本内容
     */
    @Override
    public String getSpokenInputValues() {
        // Returns an empty string when init has not supplied a question.
        if (question == null) {
            return "";
        }

        // Content stripped of markup, which is the text passed to onStartClick and coloured in
        // setUserSpokenSocre.
        return Parser.parse(question.getContent());
    }

    /**
     * 获取单词对应的文字
     */
    private String getWord(Words words) {
        // Chinese questions match on chn_char. Otherwise charX is used unless null or empty, in
        // which case word is used.
        return isChinese() ? words.getChn_char() :
                words.getCharX() == null || Objects.equals(words.getCharX(), "") ? words.getWord() : words.getCharX();
    }

    /**
     * 获取题目文字,中文题去除字母、数字和括号
     */
    private String getWords() {
        // For Chinese questions the stripped characters make the text line up with chn_char
        // values, which carry no such characters.
        String str = getSpokenInputValues();
        if (!isChinese()) {
            return str;
        }
        StringBuilder newStr = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (!removeOther(c)) {
                newStr.append(c);
            }
        }
        return newStr.toString();
    }

    /**
     * 判断是否是字母、数字或括号
     */
    private boolean removeOther(char c) {
        // ASCII ranges: a–z, A–Z, '(' and ')', and 0–9.
        return (c >= 97 && c <= 122) || (c >= 65 && c <= 90) || c == 40 || c == 41 || (c >= 48 && c <= 57);
    }

    /**
     * 判断是否是中文
     */
    private boolean isChinese() {
        // Subject code 1 is treated as Chinese; any other value, or no question, is not.
        return question != null && question.getSubject() == 1;
    }

    @Override
    public void loadResult(boolean isright) {

    }

    @Override
    public void showResult() {

    }


    @Override
    public void showDialog(boolean isgone) {

    }

    @Override
    public void clear() {


    }

    @Override
    public boolean isUserAnswerRight() {
        return false;
    }

    @Override
    public boolean isUploadComplete() {
        return false;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public void showTeacherAnswer() {

    }

    @Override
    public void setEnableAnswer(boolean isenable) {

    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return null;
    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {


    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {


    }

    @Override
    public void setParseDatas(String myAnswer, String rightAnswer, String explain) {


    }

    @Override
    public void setChoiceStyle(int screenWidth, int screenHeight) {

    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return null;
    }


    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener listener) {

    }

    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {

    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {

    }

    @Override
    public void toggleComposition(boolean x) {

    }

    /**
     * 语音录制接口
     */
    public interface OnSpokenClickListener {
        /**
         * Receives the plain question text from getSpokenInputValues.
         */
        void onStartClick(String str);//开始录音

        void onStopClick();//结束录音

        void onNextClick();//提交录音

        void onReplayClick();//重新录音
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks do nothing until a listener is set and the views and player exist.
        if (mediaPlayer == null || listener == null || mTipsLayout == null) {
            return;
        }
        // Every click first halts prompt playback and its animation and resets the button image.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

        }
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        mContentImg.setBackgroundResource(R.drawable.bg_voice_recitation_select);

        // The tips button only toggles the tips panel and returns; any other click also closes the
        // panel.
        if (id == R.id.tips_view) {
            if (mTipsLayout.getVisibility() == View.VISIBLE) {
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
            //开始录音
            listener.onStartClick(getSpokenInputValues());
            isCanplay = false;
            // Blocks the prompt audio until the host resets the state to a start state.
            isRecorded = true;
        } else if (id == R.id.stop_voice) {
            //停止录音
            listener.onStopClick();
            // Shows the evaluating spinner at once; the host leaves it by setting a later state.
            setOnSpokenStateChanged(STATE_SPOKEN_LOADDING);
            isCanplay = false;
        } else if (id == R.id.replay_video_img) {
            //重新录音
            listener.onReplayClick();
            isCanplay = false;
        } else if (id == R.id.next_video_img) {
            //完成录音
            listener.onNextClick();
            isCanplay = false;
        } else if ((id == R.id.content_voice)) {
            // Prompt audio is ignored between a start-record click and the next start state.
            if (isRecorded) {
                return;
            }
            // Set before prepareAsync so onPrepared will start playback.
            isCanplay = true;
            try {
                // reset returns the player to idle so setDataSource is valid whatever its state,
                // including after a feedback clip.
                mediaPlayer.reset();
                mediaPlayer.setDataSource("http://contres.example" + question.getAccessory().get(0).getSpeechs().get(0));
                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Loops the recitation animation until a click or onCompletion stops it.
            mContentImg.setBackgroundResource(R.anim.ani_recitation);
            animationDrawable = (AnimationDrawable) mContentImg.getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Runs for both prompt audio and feedback clips. Resetting lets the next prompt click set
        // a new source.
        mediaPlayer.reset();

        mContentImg.setBackgroundResource(R.drawable.bg_voice_recitation_select);
        if (animationDrawable == null) {
            return;
        }
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false makes MediaPlayer call onCompletion, which resets the player and
        // restores the button.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Prepared audio plays only if nothing has cleared isCanplay since prepareAsync.
        if (isCanplay) {
            mediaPlayer.start();
        }
    }
}
