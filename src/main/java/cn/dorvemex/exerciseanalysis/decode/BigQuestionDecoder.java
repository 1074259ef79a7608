/*
 * Builds the view for a compound question that wraps one child question, taken from
 * getMyRelationData, and hands nearly all answer work to a decoder chosen by the child's type
 * code. init stores the question and user answers and creates the child cache. A getDecodeViews
 * call comes next: it clears the cache, creates the child decoder, passes it the listeners set
 * beforehand and places its views. Later queries and actions forward to the cached child and fall
 * back to defaults while the cache is empty. A title audio player, kept only for questions with
 * audio, is driven by the play-control methods.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;
import cn.dorvemex.exerciseanalysis.widget.MediaPlayerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Description 大题view
 */
public class BigQuestionDecoder extends BaseDecoder<LinearLayout> implements DecoderInterface, EditWindow.OnEnterListener {

    private String TAG = "BigQuestionDecoder";

    /**
     * 大题view
     */
    private LinearLayout titleLayout;

    /**
     * 小题缓存列表
     */
    private SparseArray<DecoderInterface> mDecoderCache;

    private CharSequence mResultCharSequence;

    /**
     * 空格点击事件
     */
    private FillBlankSpan.OnSpanClickListener mSpanClickListener;

    /**
     * 拍照监听事件
     */
    private DecodeListener.OnAnswerControlListener mTakePhotoClickListener;

    /**
     * 加载结果完成监听事件
     */
    private DecodeListener.OnResultShowListener mResultShowListener;

    /**
     * 是否切换到下一个解析的监听
     */
    private DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener;

    /***************************************** 外部传递 ****************************************/

    private LinearLayout mLinearlayout;
    /**
     * 答案背景
     */
    private int ansBg;

    /**
     * 选择题背景
     */
    private int choiceBg;
    /**
     * Answers passed to init. Only the single-view getDecodeViews hands them to the child decoder;
     * the array variant gives the child an empty string.
     */
    private String useranswers;

    /**
     * Has to run before the other methods, because it creates the empty child cache that the
     * forwarding methods read.
     */
    @Override
    public void init(EBagQuestion exercisesUtils, String useranswers) {
        question = exercisesUtils;
        this.useranswers = useranswers;
        mDecoderCache = new SparseArray<>();
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return question;
    }

    /**
     * 返回解析列表
     */
    @Override
    public View[] getDecodeViews(Context mContext, String answer) {
        // Builds a horizontal title row with a 9dp top margin, holding the parsed question text
        // followed by an audio player set 29dp after it.
        titleLayout = new LinearLayout(mContext);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Util.dp2px(mContext, 9), 0, 0);
        titleLayout.setLayoutParams(lp);

        tv_title = new ExerciseTextView(mContext);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size));
        tv_title.setTextColor(Color.BLACK);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        //标题
        titleLayout.addView(tv_title);
        musicPlayer = new MediaPlayerView(mContext);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp2.setMarginStart(Util.dp2px(mContext, 29));
        musicPlayer.setLayoutParams(lp2);
        // If adding the player throws, the error is only logged and the row keeps just the title.
        try {
            //听力播放器
            titleLayout.addView(musicPlayer);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "没有音频,请确定是不是听力题目");
        }


        // Clearing first keeps only the one child built below in the cache. The forwarding methods
        // either read index 0 or loop over all entries.
        mDecoderCache.clear();
        List<View> msl = new LinkedList<>();

        DecoderInterface decoder;

        EBagQuestion child = question.getMyRelationData();
        // The child's type code picks the decoder class; any code not listed here falls back to
        // FillBlankDecoder.
        switch (child.getType()) {

            case 101:
                decoder = new SingleChoiceDecoder();
                break;

            case 102:
                decoder = new MultipleChoiceDecoder();
                break;

            case 103:
                decoder = new JudgeChoiceDecoder();
                break;

            case 201:
                decoder = new FillBlankDecoder();
                break;
            case 202:
                decoder = new LongFillBlankDecoder();
                break;
            case 203:
                decoder = new NoAnswerFillBlankDecoder();
                break;

            default:
                decoder = new FillBlankDecoder();
                break;
        }
        mDecoderCache.put(child.getId(), decoder);

        // Here the child gets an empty user answer, and neither the next-question listener nor the
        // choice style, unlike in the single-view variant.
        decoder.init(child, "");
        decoder.setOnSpanClickListener(mSpanClickListener);
        decoder.setOnTakePhotoClickListener(mTakePhotoClickListener);
        msl.addAll(Collections.singletonList(decoder.getDecodeViews(mContext, answer, Color.BLACK)));
        // The result is the title row followed by the child's single view, so the array always has
        // two entries.
        View[] data = new View[1 + msl.size()];
        data[0] = titleLayout;
        //小题目
        for (int i = 0; i < msl.size(); i++) {
            data[i + 1] = msl.get(i);
        }
        return data;


    }


    /**
     * Inflates the big-question layout, fills its title, optional audio player, child question
     * list and answer frame, and returns the layout root.
     */
    @Override
    public View getDecodeViews(Context mContext, String answer, int color) {

        initBigView(mContext, R.layout.layout_big_decode_view);

        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        //判断是否听力题
        try {
            // The player plays the first speech of the first accessory. If reading it or starting
            // the player throws, the catch hides the player and nulls the field, so the
            // play-control methods return early.
            musicPlayer = decodeLayout.findViewById(R.id.decode_player);
            musicPlayer.setVisibility(View.VISIBLE);
            musicPlayer.initAndStartService(question.getAccessory().get(0).getSpeechs().get(0));
            // The listener is checked for null on each event, so setOnPlayerChangeListener may
            // still be called after the views are built.
            musicPlayer.setOnPlayChangeListener(new MediaPlayerView.OnPlayChangeListener() {
                @Override
                public void play() {
                    if (null != onPlayerChangeStateListener) {
                        onPlayerChangeStateListener.playerStart();
                    }
                }

                @Override
                public void pause() {
                    if (null != onPlayerChangeStateListener) {
                        onPlayerChangeStateListener.playerEnd();
                    }
                }
            });
        } catch (Exception e) {
            Log.i("BigQuestion", "不是听力题");
            musicPlayer.setVisibility(View.GONE);
            musicPlayer = null;

        }
        mDecoderCache.clear();


        //因为每次大题都是一道小题,已经拿出来拉
        DecoderInterface decoder;

        EBagQuestion child = question.getMyRelationData();
        // Same type-code mapping as the array variant, with FillBlankDecoder as the fallback.
        switch (child.getType()) {

            case 101:
                decoder = new SingleChoiceDecoder();
                break;

            case 102:
                decoder = new MultipleChoiceDecoder();
                break;

            case 103:
                decoder = new JudgeChoiceDecoder();
                break;

            case 201:
                decoder = new FillBlankDecoder();
                break;
            case 202:
                decoder = new LongFillBlankDecoder();
                break;
            case 203:
                decoder = new NoAnswerFillBlankDecoder();
                break;

            default:
                decoder = new FillBlankDecoder();
                break;
        }
        mDecoderCache.put(child.getId(), decoder);

        // Listeners and choice colours are copied into the child now, so setters called after this
        // method no longer reach it.
        decoder.init(child, useranswers);

        decoder.setOnSpanClickListener(mSpanClickListener);

        decoder.setOnTakePhotoClickListener(mTakePhotoClickListener);

        decoder.setOnChangeToNextDecodeListener(onChangeToNextDecodeListener);
        decoder.setChoiceStyle(ansBg, choiceBg);
        // The child's answer view is requested before its main view and then moved into this
        // layout's answer frame.
        View ansView = decoder.getDecodeAnswerView(mContext, answer);
        questionsView.addView(decoder.getDecodeViews(mContext, answer, Color.BLACK));

        if (null != ansView) {

            // Android refuses to add a view that already has a parent, so the answer view is
            // detached from any previous parent first.
            ViewGroup pa = (ViewGroup) ansView.getParent();
            if (null != pa) {
                pa.removeView(ansView);
            }
            answerView.addView(ansView);

        }


        return decodeLayout;
    }


    @Override
    public boolean isUserAnswerRight() {
        // Only the first cached child is asked; with no cache or no child the result is false.
        return null != mDecoderCache && mDecoderCache.size() > 0 && mDecoderCache.valueAt(0).isUserAnswerRight();
    }


    @Override
    public boolean isHaveReply() {
        // Same rule as isUserAnswerRight: false until a child decoder exists.
        return null != mDecoderCache && mDecoderCache.size() > 0 && mDecoderCache.valueAt(0).isHaveReply();
    }

    //获取正确答案
    @Override
    public String getRightAnswer() {
        StringBuilder builder = new StringBuilder();
        // Prefers the child's correct-answer list, joined with no separator, so [A, C] gives AC.
        // Only when that list is null does it fall back to the child's answer text, which is
        // trimmed and stripped of one outer paragraph tag pair: " <p>B</p> " trims to a length-8
        // string whose characters 3 to 4 give B. A missing child, a null list with a null answer,
        // or an empty list all give an empty string.
        if (question.getMyRelationData() == null) {
            return builder.toString();
        } else if (question.getMyRelationData().getCorrectAnswer() == null) {
            if (question.getMyRelationData().getAnswer() != null) {
                builder = new StringBuilder(question.getMyRelationData().getAnswer().trim());
                if (builder.toString().startsWith("<p>")
                        && builder.toString().endsWith("</p>")) {
                    builder = new StringBuilder(builder.substring(3, builder.length() - 4));
                }
            }

        } else {
            if (null != question.getMyRelationData().getCorrectAnswer() && question.getMyRelationData().getCorrectAnswer().size() > 0) {
                for (int i = 0; i < question.getMyRelationData().getCorrectAnswer().size(); i++) {
                    builder.append(question.getMyRelationData().getCorrectAnswer().get(i));
                }
            }
        }

        return builder.toString();
    }

    @Override
    public EBagDataResult getUserAnswer() {

        // The result carries the compound question's own id and the BIG type, with the answers
        // taken from the first child; an empty cache leaves the answers unset.
        EBagDataResult result = new EBagDataResult();
        result.setId(String.valueOf(question.getId()));
        result.setAnswerType(AnswerType.BIG);
        if (null != mDecoderCache && mDecoderCache.size() > 0) {
            //小题
            result.setAnswers(mDecoderCache.valueAt(0).getUserAnswer().getAnswers());
        }
        return result;
    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {
        this.mSpanClickListener = listener;
    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {
        this.mTakePhotoClickListener = listener;
    }

    @Override
    public void loadResult(final boolean isClozeResolve) {

        // The start callback fires on the calling thread. Each child's loadResult(false) then runs
        // on an IO thread, and after all of them return, one placeholder item is emitted so the
        // completion callback runs on the main thread.
        if (mResultShowListener != null) {
            mResultShowListener.OnResultLoadStarted();
        }

        Observable
                .create(new ObservableOnSubscribe<Object>() {

                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        for (int i = 0; i < mDecoderCache.size(); i++) {
                            mDecoderCache.valueAt(i).loadResult(false);
                        }
                        // RxJava 2 rejects null items, so emit a placeholder signal
                        e.onNext(new Object());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mResultShowListener != null) {
                            mResultShowListener.OnResultLoadCompleted();
                        }
                    }

                });
    }


    @Override
    public void showResult() {
        // Forwards to every cached child; with an empty cache nothing happens.
        for (int i = 0; i < mDecoderCache.size(); i++) {
            mDecoderCache.valueAt(i).showResult();
        }
    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {
        this.mResultShowListener = listener;
    }

    @Override
    public void clear() {
        // Clears each child's state but keeps the children in the cache.
        for (int i = 0; i < mDecoderCache.size(); i++) {
            mDecoderCache.valueAt(i).clear();
        }
        Log.d("BigQuestionDecoder", "---clear---");
    }


    @Override
    public void setEnableAnswer(boolean enable) {

        for (int i = 0; i < mDecoderCache.size(); i++) {
            mDecoderCache.valueAt(i).setEnableAnswer(enable);
        }
    }

    @Override
    public void showTeacherAnswer() {

        for (int i = 0; i < mDecoderCache.size(); i++) {
            mDecoderCache.valueAt(i).showTeacherAnswer();
        }
    }


    @Override
    public void stopPlay() {
        // musicPlayer is null for questions without audio and before the views are built, so each
        // play-control method returns early in those cases.
        if (null == musicPlayer) {
            return;
        }
        musicPlayer.unBind();
    }

    @Override
    public void pausePlay() {
        if (null == musicPlayer) {
            return;
        }
        musicPlayer.onPause();
    }

    @Override
    public void connectPlay() {
        if (null == musicPlayer) {
            return;
        }
        musicPlayer.connect();
    }

    @Override
    public void destoryPlay() {
        if (null == musicPlayer) {
            return;
        }
        musicPlayer.onDestory();
    }

    @Override
    public void setOnPlayerChangeListener(OnPlayerChangeStateListener onPlayerChangeStateListener) {
        this.onPlayerChangeStateListener = onPlayerChangeStateListener;
    }

    public void showUserAnswer(String ans) {
        if (null != mDecoderCache) {
            for (int i = 0; i < mDecoderCache.size(); i++) {
            }
        }
    }


    @Override
    public void setChoiceStyle(int ansBg, int choiceBg) {
        // Only stored here; the colours reach the child when the single-view getDecodeViews runs.
        this.ansBg = ansBg;
        this.choiceBg = choiceBg;
    }

    /**
     * Receives start and end events relayed from the title audio player.
     */
    private OnPlayerChangeStateListener onPlayerChangeStateListener;

    @Override
    public void showParseViews(boolean isPayState, boolean isShowParse) {
        // Forwards to each child, then hides the answer frame in pay state and shows it otherwise.
        // answerView is bound by the big-question layout.
        if (null != mDecoderCache) {
            for (int i = 0; i < mDecoderCache.size(); i++) {
                mDecoderCache.valueAt(i).showParseViews(isPayState, isShowParse);
            }

            if (isPayState) {
                answerView.setVisibility(View.GONE);
            } else {
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setParseDatas(String content, String videoStartTimes, String videoUrls) {
        // Only the first child receives parse content; nothing happens before a child exists.
        if (null == mDecoderCache || mDecoderCache.size() <= 0) {
            return;
        }
        mDecoderCache.valueAt(0).setParseDatas(content, videoStartTimes, videoUrls);
    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {
        this.onChangeToNextDecodeListener = listener;
    }


    /**
     * The child's answer view is already placed inside this decoder's own layout, so none is
     * offered separately.
     */
    @Override
    public View getDecodeAnswerView(Context context, String answer) {
        return null;
    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        // Returns itself so that text entered in the edit window reaches OnEnter, which passes it
        // to each child that has its own enter listener.
        return this;
    }

    @Override
    public void OnEnter(int type, String content) {
        for (int i = 0; i < mDecoderCache.size(); i++) {
            if (mDecoderCache.valueAt(i).getEnterListener() != null) {
                mDecoderCache.valueAt(i).getEnterListener().OnEnter(type, content);
            }
        }
    }

    /**
     * Always reports the upload as complete; the spoken-test, dialog and composition methods below
     * do nothing here.
     */
    @Override
    public boolean isUploadComplete() {
        return true;
    }

    @Override
    public void setUserSpokenSocre(String score, ArrayList<Words> houdelist, boolean isLast, int index) {

    }

    @Override
    public void showDialog(boolean isEdit) {

    }

    @Override
    public String getSpokenInputValues() {
        return "";
    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener onUploadListener) {
    }

    @Override
    public void setOnSpokenStateChanged(int positionSelect) {

    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {

    }


    @Override
    public void toggleComposition(boolean isList) {

    }

    /**
     * Callbacks for when the title audio player starts or pauses, relayed by the single-view
     * getDecodeViews.
     */
    public interface OnPlayerChangeStateListener {
        void playerStart();

        void playerEnd();
    }

}
