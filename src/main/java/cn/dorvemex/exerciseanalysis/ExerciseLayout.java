/*
 * Hosts one exercise view built by a Decoder. Each setData overload readies a decoder on the
 * RxJava computation thread and passes the stored listeners to it. It then delivers the decoded
 * view to the main thread, where addExercise swaps it in and the OnLoadingListener is told that
 * loading completed or failed. Most query and control methods forward to the current decoder and
 * return a default when there is none. An EditWindow created by init handles fill-blank span
 * clicks. For question type 203, edit text, a photo list and upload states are kept across
 * instance state and written back into the views by addExercise.
 */
package cn.dorvemex.exerciseanalysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorvemex.exerciseanalysis.decode.BigQuestionDecoder;
import cn.dorvemex.exerciseanalysis.decode.DecodeListener;
import cn.dorvemex.exerciseanalysis.decode.Decoder;
import cn.dorvemex.exerciseanalysis.decode.EditAnswerView;
import cn.dorvemex.exerciseanalysis.decode.SpokenTestDecoder;
import cn.dorvemex.exerciseanalysis.entity.AnswerStatu;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * The take-photo, upload and result-show listeners are only stored here. They reach a decoder when
 * the next setData runs its background step, so they must be set before that call to apply to that
 * load.
 */
public class ExerciseLayout extends FrameLayout {
    private final String TAG = ExerciseLayout.class.getSimpleName();

    /**
     * Last measured size. onMeasure compares against it so the padding dimensions are re-read only
     * when the size changes. Both start at 0.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Padding in pixels, read from dimension resources both in onMeasure and in the background
     * step of the question-only setData.
     */
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;

    //设置Options的Icon
    private int drawAnswer = -1;
    private int drawAnswertxtColor = -1;
    private int drawAnswerPadding = 0;
    private int drawAnswerTextSize = 20;
    private int drawOptionsColor = 0;

    //设置背景颜色
    private int ans_background = -1;
    private int choice_background = -1;

    /**
     * Current decoder, or null before any load and after clear. The decoder-taking overloads use
     * the caller's instance. The question-only overload builds its own and assigns it only once
     * its view reaches the main thread.
     */
    private Decoder decoder;
    /**
     * Subscription of the latest load. setData and clear dispose it first, so an earlier decode
     * that is still running does not deliver its view over a newer one.
     */
    private Disposable decodeDisposable;
    private EBagQuestion questionData;
    /**
     * Popup editor for fill-blank spans. It exists only after init, so earlier span clicks are
     * ignored and no enter listener is wired.
     */
    private EditWindow window;
    /**
     * First answer string found in the decoder's user answer. It is passed to Decoder.init and is
     * null when neither lookup succeeds.
     */
    private String Useranswer = null;
    /**
     * Full answer list from the same lookup. It keeps its previous value when both lookups fail.
     */
    private List<String> mUseranswer;
    private SpokenTestDecoder.OnSpokenClickListener onSpokenClickListener;
    private int mTiming;
    /**
     * Photo list restored from saved state. addExercise inserts it at the front of the adapter's
     * data, keeping its order.
     */
    private List<String> answerData;
    /**
     * Edit text restored from saved state. addExercise writes it back only when it is non-empty.
     */
    private String editTextContent;
    /**
     * Upload states keyed by string. addExercise resets every value to -1 before handing the map
     * to the adapter.
     */
    private HashMap<String, Integer> uploadStateMap;
    /**
     * 监听Span
     */
    private FillBlankSpan.OnSpanClickListener mSpanClickListener = new FillBlankSpan.OnSpanClickListener() {
        @Override
        public void OnClick(View v, int index, String simpleEditText) {
            // Opens the popup on this layout for the clicked blank index, prefilled with that
            // blank's current text.
            if (window != null)
                window.show(ExerciseLayout.this, index, simpleEditText);
        }
    };


    private DecodeListener.OnUploadListener mUploadListener;

    private DecodeListener.OnResultShowListener mResultShowListener;

    private DecodeListener.OnAnswerControlListener mTakePhotoClickListener;

    private OnLoadingListener mLoadingListener;
    /**
     * Flag held for callers through isComplete and setComplete. No other code here reads or
     * changes it.
     */
    private boolean isComplete = false;

    @SuppressLint("ResourceAsColor")
    public ExerciseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only ans_background is read, defaulting to -1. It becomes the first setChoiceStyle
        // argument when the question-only setData builds its decoder. The TypedArray is recycled
        // right away because it comes from a shared pool.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ExerciseLayout,defStyleAttr,0);
        ans_background = typedArray.getColor(R.styleable.ExerciseLayout_ans_background,-1);
        typedArray.recycle();
    }

    public ExerciseLayout(Context context) {
        // With null attributes, obtainStyledAttributes supplies no value, so ans_background stays
        // -1.
        this(context, null);
    }


    public ExerciseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * 初始化操作,只在Activity,Fragment加载完毕之后调用
     *
     * @param activity
     */
    public void init(final Activity activity) {
        window = new EditWindow(getContext());

        //添加键盘监听事件,隐藏键盘
        KeyboardVisibilityEvent.setEventListener(activity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                //如果是键盘隐藏,而且键盘是显示着的,则将键盘隐藏
                if (!isOpen && window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
    }

    /**
     * 设置是否显示原文
     * true,无论什么状态都显示原文
     * false,无原文的话,显示原文,有原文的话,则做题答案的正确与否,按照相应的规则显示
     *
     * @param isForceNoHaveAnswerToshow
     */
    public void setNoAnsShowArtical(boolean isForceNoHaveAnswerToshow) {
        // Has no effect before a decoder exists and is not remembered for later loads, unlike the
        // flag of the six-argument setData.
        if (decoder != null) {
            decoder.toggleComposition(isForceNoHaveAnswerToshow);
        }
    }

    /**
     * 设置数据,只在题目,无答案,无解析状态使用
     *
     * @param questionData 题目的数据
     * @param mode         题目的模式 查看:look 做题:test 听说:spoken
     */
    public void setData(final EBagQuestion questionData, final String mode, final String Useranswer) {
        // Stored first because the background step reads this field rather than the parameter.
        this.questionData = questionData;

        // The previous load is cancelled and the old decoder cleared. The field still points at
        // that cleared decoder until onNext replaces it.
        if (decodeDisposable != null) {
            decodeDisposable.dispose();
        }
        if (decoder != null) {
            decoder.clear();
        }
        // One-slot holder that carries the decoder built on the computation thread to the
        // main-thread onNext, since anonymous classes can capture only effectively final locals.
        final Decoder[] built = new Decoder[1];
        //在后台线程解码,在主线程显示
        Observable.create(new ObservableOnSubscribe<View>() {
            @Override
            public void subscribe(ObservableEmitter<View> subscriber) throws Exception {
                // Runs on the computation thread, so the decoder is built and the padding values
                // are set off the main thread. The finished view is handed to the main thread
                // through onNext, where the decoder is stored in the field.
                final Decoder decoder = new Decoder(ExerciseLayout.this.questionData, "");
                built[0] = decoder;
                // Uses the XML background color with 0 as the second argument, unlike the
                // decoder-taking overload, which chooses the style by mode.
                decoder.setChoiceStyle(ans_background, 0);
                decoder.setOnSpanClickListener(mSpanClickListener);
                decoder.setOnTakePhotoListener(mTakePhotoClickListener);
                decoder.setOnResultShowListener(mResultShowListener);
                decoder.setOnUploadAnswerListener(mUploadListener);
                decoder.setOnPlayerChangeListener(new BigQuestionDecoder.OnPlayerChangeStateListener() {
                    @Override
                    public void playerStart() {
                        if (mLoadingListener != null)
                            mLoadingListener.play();
                    }

                    @Override
                    public void playerEnd() {
                        if (mLoadingListener != null)
                            mLoadingListener.pause();
                    }
                });

                mPaddingTop = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_top);
                mPaddingBottom = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_bottom);
                mPaddingLeft = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_left);
                mPaddingRight = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_right);


                if (window != null)
                    window.setOnEnterListener(decoder.getEnterListener());

                // Emits a single view and never completes. Any exception thrown above in subscribe
                // is routed to onError instead.
                subscriber.onNext(decoder.getDecodeView(getContext(), mode, Color.BLACK));
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<View>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved so the next setData or clear can cancel this load.
                        decodeDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, only the loading listener hears about it. The layout keeps
                        // whatever view it had.
                        e.printStackTrace();
                        if (mLoadingListener != null)
                            mLoadingListener.OnError();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(View value) {
                        // The new decoder replaces the field only now, after its view exists.
                        decoder = built[0];
                        addExercise(value);
                        // This overload always shows the parse views and passes the correct answer
                        // for both answer arguments, joined without separators: a list of "A" and
                        // "C" becomes "AC".
                        decoder.showParseViews(true);
                        String answer = listToString(questionData.getCorrectAnswer());
                        decoder.setParseDatas(answer, answer, questionData.getSolution());
                        if (mLoadingListener != null)
                            mLoadingListener.OnCompleted();
                    }
                });

    }

    public void setData(final Decoder decoder, final EBagQuestion questionData, final String mode, final String Useranswer) {
        // Defaults to player mode, so the five-argument onNext hides the parse views.
        setData(decoder, questionData, mode, Useranswer, true);
    }

    private String listToString(List<String> strings) {
        // A null list and an empty list both give an empty string. Items are concatenated with
        // nothing between them.
        if (strings == null)
            return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            stringBuilder.append(strings.get(i));
        }
        return stringBuilder.toString();
    }

    public void setData(final Decoder decoder, final EBagQuestion questionData, final String mode, final String Useranswer, boolean isPlayerMode, boolean isForceNoHaveAnswerToshow) {
        // Set before delegating because onNext reads the field. It then stays in force for later
        // loads through the other overloads until this overload is called again.
        this.isNoAnsShowArtical = isForceNoHaveAnswerToshow;
        setData(decoder, questionData, mode, Useranswer, isPlayerMode);
    }

    /**
     * Id of the question last loaded through a decoder-taking setData. It starts at -100, so the
     * first call counts as a change unless a question has that id.
     */
    private int questionId = -100;
    private boolean isNoAnsShowArtical = false;

    public void setData(final Decoder decoder, final EBagQuestion questionData, final String mode, final String Useranswer, final boolean isPlayerMode) {
        // Cancels a pending decode but, unlike the question-only overload, does not clear the
        // previous decoder.
        if (decodeDisposable != null) {
            decodeDisposable.dispose();
        }
        // The outgoing decoder's audio is paused only when the question id changes. Reloading the
        // same question leaves playback alone.
        if (questionId != questionData.getId()) {
            if (this.decoder != null)//停止正在播放的音频
            {
                this.decoder.pausePlay();
            }
            questionId = questionData.getId();
        }
        this.questionData = questionData;
        this.decoder = decoder;
        // Tries the nested form first (the first big answer's answer list), then the flat answer
        // list. Any exception, such as a null or empty list, falls through: no big answers but
        // flat answers of just "B" gives "B".
        try {
            this.Useranswer = this.decoder.getUserAnswer().getBigAnswerList().get(0).getAnswers().get(0);
            this.mUseranswer= this.decoder.getUserAnswer().getBigAnswerList().get(0).getAnswers();
        } catch (Exception e) {
            try {
                this.Useranswer = this.decoder.getUserAnswer().getAnswers().get(0);
                this.mUseranswer=this.decoder.getUserAnswer().getAnswers();
            } catch (Exception e1) {
                this.Useranswer = null;
            }
        }


        Observable.create(new ObservableOnSubscribe<View>() {
            @Override
            public void subscribe(ObservableEmitter<View> subscriber) throws Exception {
                // On the computation thread, the passed decoder is initialised with the stored
                // question and first answer, then given the current listeners.
                ExerciseLayout.this.decoder.init(ExerciseLayout.this.questionData, ExerciseLayout.this.Useranswer);
                ExerciseLayout.this.decoder.setOnSpanClickListener(mSpanClickListener);
                ExerciseLayout.this.decoder.setOnTakePhotoListener(mTakePhotoClickListener);
                ExerciseLayout.this.decoder.setOnResultShowListener(ExerciseLayout.this.mResultShowListener);
                ExerciseLayout.this.decoder.setOnUploadAnswerListener(ExerciseLayout.this.mUploadListener);

                // Test mode gets a fixed fill color and a selection drawable. Every other mode
                // passes -1 for both.
                if ("test".equals(mode)) {
                    ExerciseLayout.this.decoder.setChoiceStyle(Color.parseColor("#e0f3ff"), R.drawable.live_exam_answers_sel);
                } else {
                    ExerciseLayout.this.decoder.setChoiceStyle(-1, -1);
                }

                if (window != null)
                    window.setOnEnterListener(ExerciseLayout.this.decoder.getEnterListener());

                ExerciseLayout.this.decoder.setOnPlayerChangeListener(new BigQuestionDecoder.OnPlayerChangeStateListener() {
                    @Override
                    public void playerStart() {
                        if (mLoadingListener != null)
                            mLoadingListener.play();
                    }

                    @Override
                    public void playerEnd() {
                        if (mLoadingListener != null)
                            mLoadingListener.pause();
                    }
                });
                // The next-decode callback and the spoken next click both map to nextDecode, so
                // the host handles them identically.
                ExerciseLayout.this.decoder.setOnChangeToNextDecodeListener(new DecodeListener.OnChangeToNextDecodeListener() {
                    @Override
                    public void onChanged() {
                        if (mLoadingListener != null) {
                            mLoadingListener.nextDecode();
                        }
                    }
                });
                ExerciseLayout.this.decoder.setOnSpokenClickLister(new SpokenTestDecoder.OnSpokenClickListener() {
                    @Override
                    public void onStartClick(String spanString) {
                        if (mLoadingListener != null) {
                            // The span text is trimmed of surrounding whitespace before it reaches
                            // the host. Replay clicks map to onReplyClcik.
                            mLoadingListener.onStartClick(spanString.trim());
                        }
                    }

                    @Override
                    public void onStopClick() {
                        if (mLoadingListener != null) {
                            mLoadingListener.onStopClick();
                        }
                    }

                    @Override
                    public void onReplayClick() {
                        if (mLoadingListener != null) {
                            mLoadingListener.onReplyClcik();
                        }
                    }

                    @Override
                    public void onNextClick() {
                        if (mLoadingListener != null) {
                            mLoadingListener.nextDecode();
                        }

                    }
                });

                subscriber.onNext(ExerciseLayout.this.decoder.getDecodeView(getContext(), mode, Color.BLACK));
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<View>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        decodeDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (mLoadingListener != null)
                            mLoadingListener.OnError();

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(View value) {
                        addExercise(value);
                        // Parse views are hidden in player mode and shown otherwise. The
                        // composition toggle runs after the view is attached and is only ever
                        // forced on here.
                        ExerciseLayout.this.decoder.showParseViews(!isPlayerMode);
                        if (isNoAnsShowArtical)
                            ExerciseLayout.this.decoder.toggleComposition(true);
                        if (mLoadingListener != null)
                            mLoadingListener.OnCompleted();
                    }
                });
    }


    /**
     * 判断该小题是否回复
     *
     * @return
     */
    public boolean isHaveReply() {
        if (decoder != null)
            return decoder.isHaveReply();
        return false;
    }


    /**
     * RIGHT or WRONG is chosen only when the decoder reports that a right answer exists.
     * Otherwise, including when there is no decoder, the result is UNCERTAINTY.
     */
    public AnswerStatu getAnswerStatu() {
        AnswerStatu statu = null;
        if (decoder != null) {
            if (decoder.isHaveRightAnswer()) {
                if (decoder.isUserRight())
                    statu = AnswerStatu.RIGHT;
                else
                    statu = AnswerStatu.WRONG;
            } else {
                statu = AnswerStatu.UNCERTAINTY;
            }
        } else {
            statu = AnswerStatu.UNCERTAINTY;
        }

        return statu;
    }

    /**
     * 获取正确答案
     *
     * @return
     */
    public String getRightAnswer() {
        if (decoder != null)
            return decoder.getRightAnswer();
        return null;
    }


    /**
     * 加载本地数据
     */
    public void loadResult() {
        if (decoder != null)
            decoder.loadResult(true);
    }

    /**
     * 显示对错map里的答案
     */
    public void showResult() {
        if (decoder != null)
            decoder.showResult();
    }

    /**
     * 显示老师答案
     */
    public void showTeacherResult() {
        if (decoder != null)
            decoder.showTeacherAnswer();
    }

    /**
     * 设置是否支持点击造成监听
     *
     * @param enable
     */
    public void setEnableAnswer(boolean enable) {
        if (decoder != null)
            decoder.setEnableAnswer(enable);
    }


    /**
     * 设置选项超时时间
     */
    public void setTiming(int second) {
        mTiming = second;
    }


    /**
     * 获取用户作答的结果
     *
     * @return
     */
    public EBagDataResult getUserAnswer() {
        if (decoder != null)
            return decoder.getUserAnswer();
        return null;
    }


    /**
     * 设置加载完成监听
     *
     * @param loadingListener
     */
    public void setOnLoadingListener(OnLoadingListener loadingListener) {
        // Unlike the other listeners, this one is read when each callback fires, so setting or
        // replacing it also affects loads already in flight.
        this.mLoadingListener = loadingListener;
    }

    /**
     * 设置点击拍照监听
     *
     * @param takePhotoClickListener
     */
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener takePhotoClickListener) {
        // Takes effect at the next setData, whose background step passes it to the decoder. The
        // same holds for the upload and result-show setters.
        this.mTakePhotoClickListener = takePhotoClickListener;
    }

    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        // Null until a decoder is set and again after clear.
        if (decoder != null)
            return decoder.getSetOtherAnswerListener();
        return null;
    }


    /**
     * 设置完成提交监听
     *
     * @param uploadListener
     */
    public void setOnUploadListener(DecodeListener.OnUploadListener uploadListener) {
        this.mUploadListener = uploadListener;
    }

    /**
     * 设置查看结果监听
     *
     * @param resultShowListener
     */
    public void setOnResultShowListener(DecodeListener.OnResultShowListener resultShowListener) {
        this.mResultShowListener = resultShowListener;
    }



    /**
     * 清除掉ui层次结构以及缓存数据
     */
    public void clear() {
        // Cancels any load, clears and drops the decoder so every forwarding method returns its
        // default, and closes the popup. The window itself is kept for the next load.
        if (decodeDisposable != null) {
            decodeDisposable.dispose();
        }
        if (decoder != null)
            decoder.clear();
        decoder = null;

        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }


    public void hideKeyBoard() {
        // Does nothing before init or when the popup is already closed.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }


    /**
     * 停止播放
     */
    public void stopPlay() {
        if (decoder != null) {
            // Calls the decoder's onDestory but keeps the decoder set, so the other methods still
            // forward to it.
            decoder.onDestory();
        }
    }


    public void setNoAnswer() {

    }

    public void setOnResultShowListener() {

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The first measure counts as a change unless it yields 0 by 0, matching the starting
        // values.
        if (mWidth != width || mHeight != height) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();

            mPaddingTop = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_top);
            mPaddingBottom = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_bottom);
            mPaddingLeft = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_left);
            mPaddingRight = getResources().getDimensionPixelSize(R.dimen.exercise_analysis_padding_right);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addLoadingView();
    }

    private void addLoadingView() {
    }


    public void setAnswerStyle(int drawAnswer) {
        this.drawAnswer = drawAnswer;
    }

    public void setAnswerTxtStyle(int drawAnswertxtColor) {
        this.drawAnswertxtColor = drawAnswertxtColor;
    }

    public void setAnswerPadding(int drawAnswerPadding) {
        this.drawAnswerPadding = drawAnswerPadding;
    }

    public void setAnswerTextSize(int drawAnswerTextSize) {
        this.drawAnswerTextSize = drawAnswerTextSize;
    }

    public void setDrawOptionsColor(int drawOptionsColor) {
        this.drawOptionsColor = drawOptionsColor;
    }


    /**
     * OnCompleted or OnError ends each load and arrives on the main thread through observeOn. play
     * and pause follow the decoder's player. The other methods relay next and spoken clicks.
     */
    public interface OnLoadingListener {
        void OnCompleted();

        void OnError();

        void play();

        void pause();

        void nextDecode();

        void onStartClick(String spanString);

        void onStopClick();

        void onReplyClcik();
    }

    @SuppressLint("ResourceType")
    public void addExercise(View view) {
        // Always replaces every child with the given view. The type 203 restore below searches the
        // whole root view, so the target views may lie outside this layout.
        removeAllViews();
        addView(view);
        if (view != null && this.questionData != null && this.questionData.getType() == 203) {
            EditText id_et = (EditText) getRootView().findViewById(R.id.noanswer_editarea_et);
            if (id_et != null) {
                // Text and cursor are restored only for non-empty saved text. The cursor is placed
                // after the last character.
                if (!TextUtils.isEmpty(editTextContent) && editTextContent != null) {
                    id_et.setText(editTextContent);
                    id_et.setSelection(editTextContent.length());
                }
            }


            RecyclerView recyclerView = (RecyclerView) getRootView().findViewById(R.id.noanswer_photoarea_show_rv);
            if (recyclerView != null) {
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof EditAnswerView.AnswerAdapter) {
                    EditAnswerView.AnswerAdapter adapter = (EditAnswerView.AnswerAdapter) recyclerView.getAdapter();
                    if (answerData != null && answerData.size() > 0) {
                        if (adapter.getData() != null) {
                            // Walking backwards while inserting at index 0 keeps the saved order.
                            // For example, saved [p1, p2] into [x] gives [p2, x], then [p1, p2,
                            // x].
                            for (int i = answerData.size() - 1; i >= 0; i--) {
                                adapter.getData().add(0, answerData.get(i));

                            }
                        }
                    }
                    if (uploadStateMap != null && !uploadStateMap.isEmpty()) {
                        for (String key : uploadStateMap.keySet()) {
                            // put on an existing key replaces the value without changing the key
                            // set, so writing during this loop does not disturb the iteration.
                            uploadStateMap.put(key, -1);
                        }
                        adapter.setUploadStateMap(uploadStateMap);
                    }
                    // The adapter is refreshed whenever it has the expected type, even if nothing
                    // was restored.
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }


    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }


    /**
     * 作文题时，需要判断是否所有的照片都传完了
     *
     * @return
     */
    public boolean isUploadComplete() {
        // Returns true without a decoder, unlike the other queries, which return false or null.
        if (decoder != null)
            return decoder.isUploadComplete();
        return true;
    }

    public void setAnswerData(List<String> answerData) {
        this.answerData = answerData;
    }

    public List<String> getAnswerData() {
        return answerData;
    }

    public void setEditTextContent(String editTextContent) {
        this.editTextContent = editTextContent;
    }

    public void setUploadStateMap(HashMap<String, Integer> uploadStateMap) {
        this.uploadStateMap = uploadStateMap;
    }

    public HashMap<String, Integer> getUploadStateMap() {
        return uploadStateMap;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superData = super.onSaveInstanceState();
        SavedState ss = new SavedState(superData);
        // Extra fields are filled only for type 203. Every other case returns the base state with
        // null text, an empty list and a null map.
        if (getRootView() == null)
            return ss;
        if (questionData == null)
            return ss;
        if (questionData.getType() != 203)
            return ss;
        EditText id_et = (EditText) getRootView().findViewById(R.id.noanswer_editarea_et);
        if (id_et != null && !TextUtils.isEmpty(id_et.getText()))
            ss.editText = id_et.getText().toString();

        RecyclerView recyclerView = (RecyclerView) getRootView().findViewById(R.id.noanswer_photoarea_show_rv);
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof EditAnswerView.AnswerAdapter) {
                EditAnswerView.AnswerAdapter adapter = (EditAnswerView.AnswerAdapter) recyclerView.getAdapter();
                // Takes whatever list and map the adapter returns at save time.
                ss.listData = adapter.getData();
                ss.uploadStateMap = adapter.getUploadStateMap();
            }
        }
        return ss;

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState above. Values stay in
        // fields until the next addExercise applies them.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setEditTextContent(ss.editText);
        setAnswerData(ss.listData);
        setUploadStateMap(ss.uploadStateMap);
    }

    /**
     * Parcel layout is base state, then text, list and map. The reading constructor must keep
     * exactly the same order as writeToParcel.
     */
    static class SavedState extends BaseSavedState {
        String editText;
        List<String> listData = new ArrayList<>();
        HashMap<String, Integer> uploadStateMap;

        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // Reads the fields in the order writeToParcel writes them. The list is added into the
            // ArrayList created by the field initializer.
            editText = in.readString();
            in.readList(listData, List.class.getClassLoader());
            uploadStateMap = in.readHashMap(HashMap.class.getClassLoader());
        }


        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(editText);
            out.writeList(listData);
            // A null map is written as a marker that readHashMap turns back into null.
            out.writeMap(uploadStateMap);
        }


        /**
         * ClassLoaderCreator lets the framework supply a loader. The single-argument form forwards
         * with a null loader.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR
                = new ClassLoaderCreator<SavedState>() {
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            public SavedState createFromParcel(Parcel in) {
                return createFromParcel(in, null);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }


}
