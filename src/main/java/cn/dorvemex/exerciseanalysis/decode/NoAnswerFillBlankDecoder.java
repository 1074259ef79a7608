/*
 * Runs an open-ended answer area for a fill-in question. The student types text split by
 * semicolons and may attach up to three photos and one audio clip; isUserAnswerRight always
 * returns false. init stores the question and creates the callback that outside code uses to push
 * photos and audio into the edit view. getDecodeViews creates the title, key stub, edit view and
 * teacher view, and most later methods dereference these, so it must run first. loadResult picks
 * the reference text: the question's own answer, unless that is blank or an empty paragraph, in
 * which case it uses the joined correct answers. It caches the result for showResult and
 * showTeacherAnswer, and getUserAnswer packs the typed text and attachment paths into a result.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 无参考答案填空题
 */
class NoAnswerFillBlankDecoder extends BaseDecoder implements DecoderInterface, View.OnClickListener, EditAnswerView.OnItemClickListener {
    /**
     * Edit view holding the typed text plus the photo and audio items. It is created in
     * getDecodeViews, so the answer callback, isHaveReply, setEnableAnswer and showTeacherAnswer
     * need that call to have happened first.
     */
    private EditAnswerView eav;
    /**
     * Stub for the reference-answer panel; showResult inflates it on its first call.
     */
    private ViewStub vs_keys;

    /**
     * Parsed reference answer written by loadResult. It stays null until then, so showResult or
     * showTeacherAnswer called earlier display nothing.
     */
    private CharSequence mResultCharSequence;
    /**
     * Null until the first showResult, and doubles as the marker that vs_keys has already been
     * inflated. This matters because a ViewStub cannot be inflated a second time.
     */
    private TextView tv_keyAnswer;
    private TeacherAnswerView tav;

    /**
     * Receives photo, draw, record, preview and remove events. It may be null; most paths check
     * it, but onItemLongClick and the full-audio branch of onClick call it directly.
     */
    private DecodeListener.OnAnswerControlListener mTakePhotoClickListener;
    private DecodeListener.OnSetOtherAnswerListener mSetOtherAnswerListener;
    private DecodeListener.OnUploadListener mUploadListener;
    private DecodeListener.OnResultShowListener mResultShowListener;
    /**
     * Photo cap checked both when a photo arrives (handleSetBitmap) and when the take or draw
     * buttons are pressed.
     */
    private static final int MAX_IMG_COUNT = 3;
    /**
     * Audio cap, checked only when the record button is pressed.
     */
    private static final int MAX_AUDIO_COUNT = 1;
    /**
     * True while answering is disabled; onItemLongClick reads it to stop deletions.
     */
    private boolean isShowResult=false;

    @Override
    public void init(EBagQuestion question, String httpUrlTitle) {
        this.question = question;

         /** 设置回调 */
        mSetOtherAnswerListener = new DecodeListener.OnSetOtherAnswerListener() {
            @Override
            public void OnSetPhoto(Bitmap bitmap, String picPath, String canDealBitmap) {
                // Photos go through handleSetBitmap, which drops them beyond MAX_IMG_COUNT.
                handleSetBitmap(bitmap, picPath, canDealBitmap);
            }

            @Override
            public void OnSetAudio(String audioPath, String canDealBitmap) {
                // Audio is added here without a count check; the one-clip limit is applied only
                // when the record button is pressed.
                eav.add(audioPath, canDealBitmap);
            }
        };
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return this.question;
    }

    @Override
    public View[] getDecodeViews(Context context, String httpUrlOfBTitle) {
        // Each rebuild of the views starts in the answerable state, so long-press deletion works
        // again.
        isShowResult=false;
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        tv_title.setTextColor(Color.BLACK);
        eav = new EditAnswerView(context);
        eav.setOnClickListener(this);
        eav.setOnItemClickListener(this);
        // The upload listener is passed on only here, so setOnUploadListener must be called before
        // getDecodeViews to reach the edit view.
        eav.setOnUploadListener(mUploadListener);
        // The audio button is hidden only when the caller passes exactly "ExerciseFragment".
        if (!TextUtils.isEmpty(httpUrlOfBTitle) && httpUrlOfBTitle.equals("ExerciseFragment")) {
            eav.setAudioBtnVisible(View.GONE);
        }
        vs_keys = Util.getKeysView(context);
        tav = new TeacherAnswerView(context);
        // Returned in this order: title, reference-answer stub, edit view, teacher-answer stub.
        return new View[]{tv_title, vs_keys, eav.getView(), tav.getViewStub()};
    }

    /**
     * Ignores type and the URL and only shows an unsupported-type message.
     */
    @Override
    public View getDecodeViews(Context context, String httpUrlOfBTitle, int type) {
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, "暂不支持该题型，请检查是否录入正确！！！");
        return tv_title;
    }

    @Override
    public View getDecodeAnswerView(Context context, String httpUrlOfBAnswer) {
        return null;
    }

    @Override
    public boolean isHaveReply() {
        // Counts as replied when the trimmed text is non-empty or at least one item exists. For
        // example, "   " with one photo gives true, and "   " with no items gives false.
        if (TextUtils.isEmpty(eav.editText.getText().toString().trim())) {//没有输入文字时判断是否输入了图片与音频
            if (eav.getItemCount() == 0) {//无图片与音频
                return false;
            }
        }
        return true;
    }

    @Override
    public void showParseViews(boolean isShowParse, boolean isHaveReport) {
        // Both views are optional fields of the base class; if either is missing, nothing changes.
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
        // A report overrides the previous branch, hiding decode_ans even when isShowParse is
        // false.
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
    public EBagDataResult getUserAnswer() {
        EBagDataResult result = new EBagDataResult();
        result.setId(String.valueOf(question.getId()));
        result.setAnswerType(AnswerType.UNABLE_ANSWER);
        ArrayList<String> answers = new ArrayList<>();
        if(eav!=null && eav.editText!=null && eav.editText.getText()!=null){
            // Splits on semicolons after trimming. " a;b " gives [a, b] and "a;;b" gives [a, , b].
            // String.split drops trailing empties, so "a;b;" gives [a, b], while empty text still
            // yields one empty string [""].
            answers.addAll(Arrays.asList(eav.editText.getText().toString().trim().split(";")));
        }
        result.setAnswers(answers);
        List<String> stringList = null;
        if (eav != null)
            stringList = eav.getData();
        // Items are sorted by file extension, and any path ending in neither ".png" nor ".mp3" is
        // dropped. With no items at all, the photo and audio lists on the result are left unset.
        if (stringList != null && stringList.size() > 0) {
            ArrayList<String> photoPaths = new ArrayList<>();
            ArrayList<String> audioPaths = new ArrayList<>();
            for (String path : stringList) {
                if (path.endsWith(".png")) {
                    photoPaths.add(path);
                } else if (path.endsWith(".mp3")) {
                    audioPaths.add(path);
                }
            }
            result.setPhotoPath(photoPaths);
            result.setAudioPath(audioPaths);
        }
        return result;
    }

    @Override
    public boolean isUserAnswerRight() {
        return false;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {
        this.mTakePhotoClickListener = listener;
    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return mSetOtherAnswerListener;
    }

    public void showUserAnswer(String httpUrlOfAnswer) {

    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener listener) {
        this.mUploadListener = listener;
    }

    /**
     * Always fires OnResultLoadStarted first. The async branch builds the text on an IO thread and
     * delivers it on the main thread; the sync branch does the same work on the calling thread.
     * Either way OnResultLoadCompleted fires after mResultCharSequence is set.
     */
    @Override
    public void loadResult(boolean isAsync) {
        if (mResultShowListener != null) {
            mResultShowListener.OnResultLoadStarted();
        }
        if (isAsync) {
            Observable.create(new ObservableOnSubscribe<CharSequence>() {//创建被观察者
                @Override
                public void subscribe(ObservableEmitter<CharSequence> emitter) throws Exception {
                    String question_answer = question.getAnswer();
                    if (!TextUtils.isEmpty(question_answer)) {
                        // The pattern removes all whitespace, so "<p> </p>" and "<p>\n</p>" both
                        // collapse to "<p></p>" and count as no answer entered.
                        String temp = question_answer.replaceAll("\\s*", "");
                        if (TextUtils.isEmpty(temp) || temp.equals("<p></p>"))//老师没有录入题干答案--->>>正确答案
                        {
                            // Uses tv_title's context, so getDecodeViews must have run before
                            // loadResult.
                            emitter.onNext(Parser.parse(tv_title.getContext(), getCorrectAnswer()));//正确答案
                        } else//老师录入了题干答案--->>>题干答案
                        {
                            emitter.onNext(Parser.parse(tv_title.getContext(), question.getAnswer()));//题干答案
                        }
                    } else//正确答案
                    {
                        emitter.onNext(Parser.parse(tv_title.getContext(), getCorrectAnswer()));
                    }

                }
            }).subscribeOn(Schedulers.io())//指定被观察者执行所在线程为IO线程（后台线程）
                    .observeOn(AndroidSchedulers.mainThread())//指定观察者执行所在线程为主线程（UI线程）
                    .subscribe(new Consumer<CharSequence>() {
                        @Override
                        public void accept(CharSequence ssb) throws Exception {
                            // Runs on the main thread because of observeOn, so listeners may touch
                            // views directly.
                            mResultCharSequence = ssb;
                            if (mResultShowListener != null) {
                                mResultShowListener.OnResultLoadCompleted();
                            }
                        }
                    });
        } else {
            String question_answer = question.getAnswer();
            if (!TextUtils.isEmpty(question_answer)) {
                String temp = question_answer.replaceAll("\\s*", "");
                if (TextUtils.isEmpty(temp) || temp.equals("<p></p>"))//老师没有录入题干答案--->>>正确答案
                {
                    mResultCharSequence = Parser.parse(tv_title.getContext(), getCorrectAnswer());//正确答案
                } else//老师录入了题干答案--->>>题干答案
                {
                    mResultCharSequence = Parser.parse(tv_title.getContext(), question.getAnswer());//题干答案
                }
            } else//正确答案
            {
                mResultCharSequence = Parser.parse(tv_title.getContext(), getCorrectAnswer());
            }

            if (mResultShowListener != null) {
                mResultShowListener.OnResultLoadCompleted();
            }
        }

    }

    @Override
    public void showDialog(boolean isShow) {
    }

    @Override
    public void showResult() {
        // On the first call, inflates the stub once and reveals the "my answer" label inside it.
        if (tv_keyAnswer == null) {
            View keyView = vs_keys.inflate();
            tv_keyAnswer = keyView.findViewById(R.id.exercise_keys_answer_tv);
            TextView tv_myAnswer = keyView.findViewById(R.id.exercise_keys_myanswer_tv);
            tv_myAnswer.setVisibility(View.VISIBLE);
        }
        tv_keyAnswer.setText(mResultCharSequence);
    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {
        this.mResultShowListener = listener;
    }

    @Override
    public void clear() {
        // Drops focus and hides the soft keyboard bound to the edit text's window. Without an edit
        // view it only logs.
        if(eav!=null && eav.editText!=null){
            eav.editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) eav.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(eav.editText.getWindowToken(), 0);
        }
        Log.d("NoAnswerFillBlank","---clear---");
    }

    @Override
    public void setEnableAnswer(boolean canAnswer) {
        // Disabling answering sets isShowResult, which makes long presses consume the event
        // without deleting items.
        isShowResult=!canAnswer;
        eav.setViewCommitAnswer(canAnswer);
    }

    @Override
    public void showTeacherAnswer() {
        // Hides the typed-text box and shows the cached reference answer in the teacher view
        // instead.
        tav.inflate();
        if(eav.editText!=null) {
            eav.editText.setVisibility(View.GONE);
        }
        tav.setAnswerText(mResultCharSequence);
    }

    @Override
    public boolean isUploadComplete() {
        // With no edit view there is nothing pending, so uploads count as complete.
        return eav == null || eav.isUploadComplete();
    }

    @Override
    public void stopPlay() {
        if (eav != null) {
            eav.release();
        }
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
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {

    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {

    }

    /**
     * 设置每个填空的判题选项样式
     */
    @Override
    public void setChoiceStyle(int textViewID, int choiceStyle) {

    }

    @Override
    public void toggleComposition(boolean isEnable) {

    }

    @Override
    public String getSpokenInputValues() {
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

    /**
     * --------------------------------作答区一些回调接口----------------------------------------------
     */


    //设置图片
    private void handleSetBitmap(Bitmap bitmap, String photoUrlPathOfCache, String canDealBitmap) {
        // A photo arriving when three are already held is ignored silently; the bitmap argument is
        // not used.
        if (eav.getPhotoCount() < MAX_IMG_COUNT) {
            eav.add(photoUrlPathOfCache, canDealBitmap);
        }
    }
    /**
     * 包装正确答案
     */
    private String getCorrectAnswer() {
        // Joins the correct answers with semicolons, the same separator getUserAnswer splits on.
        // For example, [x, y] becomes "x;y", and an empty list gives "".
        StringBuilder stringBuilder = new StringBuilder();
        for (String rightKey : question.getCorrectAnswer()) {
            stringBuilder.append(rightKey).append(";");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    @Override
    public void onItemClick(View view, int i) {//点击查看大图
        // Only an item with non-empty data is passed on for full-size viewing.
        if (mTakePhotoClickListener != null && !TextUtils.isEmpty(eav.getData(i))) {
            mTakePhotoClickListener.OnPhotoClick(eav.getData(i));
        }
    }


    @Override
    public boolean onItemLongClick(View view, int i) {//删除图片
        // Returning true consumes the long press so nothing is removed while answering is locked.
        if(isShowResult)
            return true;
        String data = eav.getData(i);
        if (!TextUtils.isEmpty(data)) {
            // Removes the item from the view first, then reports the removed path to the listener.
            eav.remove(i);
            mTakePhotoClickListener.OnRemove(data);
        }
        // Returns false after a deletion, and also when the item has no data.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Take and draw tell the listener whether another photo is allowed. With 3 photos already
        // held, OnTakePhotoClick(false) is sent; with 2, it is true.
        if (id == eav.takePhotoViewID()) {
            if (mTakePhotoClickListener != null) {
                if (eav.getPhotoCount() >= MAX_IMG_COUNT) {
                    mTakePhotoClickListener.OnTakePhotoClick(false);
                } else {
                    mTakePhotoClickListener.OnTakePhotoClick(true);
                }

            }
        } else if (id == eav.drawPhotoViewID()){
            if (mTakePhotoClickListener != null) {
                if (eav.getPhotoCount() >= MAX_IMG_COUNT) {
                    mTakePhotoClickListener.OnDrawPhotoClick(false);
                } else {
                    mTakePhotoClickListener.OnDrawPhotoClick(true);
                }

            }
        }else if (id == eav.recordViewID()) {
            // Once one audio clip exists, the record button reports false.
            if (eav.getAudioCount() >= MAX_AUDIO_COUNT) {
                mTakePhotoClickListener.OnRecordClick(false);
            } else {
                if (mTakePhotoClickListener != null) {
                    mTakePhotoClickListener.OnRecordClick(true);
                }
            }
        }
    }

}
