/*
 * Renders a long-answer fill-in-the-blank question and collects the user's reply. getDecodeViews
 * parses the content into tv_title, registering this as the blank click listener. When the content
 * has no blanks, it adds a free-text edit area. Typed blank text arrives through OnEnter, which
 * rewrites the blank span in the title and records it by span id in mUserAnswer. isHaveReply and
 * getUserAnswer read either that map or the edit area, depending on whether editText exists.
 * loadResult stores the parsed reference answer, which showResult and showTeacherAnswer later
 * display, so getDecodeViews must run before any of these.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.List;

class LongFillBlankDecoder extends BaseDecoder implements DecoderInterface, FillBlankSpan.OnSpanClickListener, EditWindow.OnEnterListener {

    /**
     * Parsed reference answer written by loadResult; showResult and showTeacherAnswer display
     * whatever it holds at call time.
     */
    private CharSequence mResultCharSequence;
    private DecodeListener.OnResultShowListener mResultShowListener;
    /**
     * True while answering is disabled; OnClick checks it to stop blank clicks from reaching
     * mSpanListener.
     */
    private boolean isShowResult;
    /**
     * User text keyed by blank span id; an unfilled blank is stored as an empty string once any
     * blank has been entered.
     */
    private SparseArray<String> mUserAnswer;
    /**
     * Blank count captured by handleEnter on the first entry, while the map is still empty.
     */
    private int mFillBlankCount;
    private ViewStub vs_keys;
    private TeacherAnswerView tav;
    FillBlankSpan.OnSpanClickListener mSpanListener;

    private View v_editArea;
    private View v_takephoto;
    private LinearLayout ll_imageArea_show;
    private View v_audio;
    private View v_other_title;
    private TextView tv_keyAnswer;
    /**
     * Non-null only when the content had no blanks, so its presence decides which answer mode the
     * other methods use.
     */
    private EditText editText;

    @Override
    public void init(EBagQuestion question, String fileUrlPrefix) {
        this.question = question;
        // A fresh map per init drops answers left over from a previous question.
        mUserAnswer = new SparseArray<>();
    }

    @Override
    public EBagQuestion getEBagQuestion() {
        return question;
    }

    @Override
    public View[] getDecodeViews(Context context, String fileUrl) {
        isShowResult = false;
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        // Returns the number of blanks found; zero selects the free-text layout below.
        int i = Parser.parseFillBlank(tv_title, question.getContent(), this, null);
        vs_keys = Util.getKeysView(context);
        tav = new TeacherAnswerView(context);
        tv_title.setTextColor(Color.BLACK);
        // No blanks in the content: show a free-text edit area instead
        if (i == 0) {
            v_editArea = LayoutInflater.from(context).inflate(R.layout.layout_noanswer_editarea, null, false);
            editText = (EditText) v_editArea.findViewById(R.id.noanswer_editarea_et);
            v_takephoto = v_editArea.findViewById(R.id.noanswer_photoarea_takephoto_ll);
            ll_imageArea_show = (LinearLayout) v_editArea.findViewById(R.id.noanswer_photoarea_drawphoto_ll);
            v_audio = v_editArea.findViewById(R.id.noanswer_photoarea_record_ll);
            v_other_title = v_editArea.findViewById(R.id.noanswer_photoarea_title_tv);
            // Only the text field of the inflated area is used; the photo, drawing, audio and
            // title parts are hidden.
            v_takephoto.setVisibility(View.GONE);
            ll_imageArea_show.setVisibility(View.GONE);
            v_audio.setVisibility(View.GONE);
            v_other_title.setVisibility(View.GONE);
            return new View[]{tv_title, vs_keys, v_editArea, tav.getViewStub()};
        }

        return new View[]{tv_title, vs_keys, tav.getViewStub()};
    }

    @Override
    public void showParseViews(boolean showUserAnswer, boolean showOriginParseView) {
        // Both views are fields inherited from the base decoder and may be unset, in which case
        // nothing is toggled.
        if (null == parseDatasView || null == decode_ans) {
            return;
        }
        if (showUserAnswer) {
            parseDatasView.setVisibility(View.VISIBLE);
            decode_ans.setVisibility(View.GONE);
        } else {
            parseDatasView.setVisibility(View.GONE);
            decode_ans.setVisibility(View.VISIBLE);
        }
        // Applied after the branch above, so showing the original parse view always hides
        // decode_ans, whatever showUserAnswer is.
        if (showOriginParseView) {
            decode_ans.setVisibility(View.GONE);
        }
    }

    @Override
    public void setParseDatas(String formatedFillBlankAnswer, String parserAnswer, String correctAnswer) {
        if (null != parseDatasView) {
            parseDatasView.setDatas(formatedFillBlankAnswer, parserAnswer, correctAnswer);
        }
    }

    @Override
    public View getDecodeAnswerView(Context context, String answer) {
        return null;
    }

    @Override
    public View getDecodeViews(Context context, String fileUrlPrefix, int position) {
        // Position-based variant: it shows only a fixed notice text in a fresh title view.
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, "暂不支持该题型，请检查是否录入正确！！！");
        return tv_title;
    }

    @Override
    public boolean isHaveReply() {
        if (editText == null) {
            // In blank mode, a reply requires one entry per counted blank; an empty map means
            // nothing was entered yet.
            if (null == mUserAnswer || mUserAnswer.size() == 0 || mUserAnswer.size() != mFillBlankCount) {
                return false;
            }
            // Keys 0 to size-1 are looked up, so the check assumes blank ids run from 0. Example:
            // blanks 0, 1 and 2, where the user fills only 0 and 2. handleEnter has put "" for 1,
            // so the sizes match (3), but entry 1 is empty and the result is false.
            for (int i = 0; i < mUserAnswer.size(); i++) {
                if (TextUtils.isEmpty(mUserAnswer.get(i)) || mUserAnswer.get(i).equals("")) {
                    return false;
                }
            }
            return true;
        } else {
            // In free-text mode, whitespace-only input does not count as a reply.
            return !TextUtils.isEmpty(editText.getText().toString().trim());
        }

    }

    @Override
    public boolean isUploadComplete() {
        return true;
    }

    @Override
    public boolean isUserAnswerRight() {
        return false;
    }

    @Override
    public EBagDataResult getUserAnswer() {
        EBagDataResult ebagData = new EBagDataResult();
        ebagData.setId(String.valueOf(question.getId()));
        ebagData.setAnswerType(AnswerType.LONG_ANSWER);
        ArrayList<String> answer = new ArrayList<>();
        if (editText != null) {
            // Free-text answers are split on semicolons after trimming. For example, " a;b " gives
            // ["a", "b"].
            String[] split = editText.getText().toString().trim().split(";");
            for (int i = 0; i < split.length; i++) {
                answer.add(split[i]);
            }
            ebagData.setAnswers(answer);
        } else {
            // Blank answers are listed in key order 0, 1, 2 and so on, matching the title's blank
            // ids.
            for (int i = 0; i < mUserAnswer.size(); i++) {
                answer.add(mUserAnswer.get(i));
            }
            ebagData.setAnswers(answer);
        }

        return ebagData;
    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {
        this.mSpanListener = listener;
    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener listener) {
        this.mResultShowListener = listener;
    }

    @Override
    public void loadResult(boolean isLoadAccordingToNet) {
        // The started callback fires before either branch, so listeners see start and completion
        // for both sync and async loads.
        if (null != mResultShowListener) mResultShowListener.OnResultLoadStarted();
        if (isLoadAccordingToNet) {

            Observable.create(new ObservableOnSubscribe<CharSequence>() {
                @Override
                public void subscribe(ObservableEmitter<CharSequence> e) throws Exception {
                    String answer = question.getAnswer();
                    // Whitespace is removed before testing. Thus "< p >\n</p>" becomes "<p></p>"
                    // and falls back to the joined correct answers, as does a null or blank
                    // answer.
                    if (TextUtils.isEmpty(answer) || TextUtils.isEmpty(answer.replaceAll("\\s*", "")) ||
                            answer.replaceAll("\\s*", "").equals("<p></p>")){
                        e.onNext(Parser.parse(tv_title.getContext(), getCorrectAnswer()));
                    }else{
                        e.onNext(Parser.parse(tv_title.getContext(), question.getAnswer()));
                    }

                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CharSequence>() {
                        @Override
                        public void accept(CharSequence s) throws Exception {
                            mResultCharSequence = s;
                            if (mResultShowListener != null)
                                mResultShowListener.OnResultLoadCompleted();
                        }
                    });
        } else {
            // Same fallback rule as the async branch, run on the calling thread; completion fires
            // right after the field is set.
            String answer = question.getAnswer();
            if (TextUtils.isEmpty(answer) || TextUtils.isEmpty(answer.replaceAll("\\s*", "")) ||
                    answer.replaceAll("\\s*", "").equals("<p></p>")){
                mResultCharSequence = Parser.parse(tv_title.getContext(), getCorrectAnswer());
            }else{
                mResultCharSequence = Parser.parse(tv_title.getContext(), question.getAnswer());
            }
            if (null != mResultShowListener) mResultShowListener.OnResultLoadCompleted();
        }

    }

    @Override
    public void showResult() {
        // A ViewStub can be inflated only once, so tv_keyAnswer being non-null marks that the key
        // area already exists; later calls only refresh the text.
        if (null == tv_keyAnswer) {
            View view = vs_keys.inflate();
            tv_keyAnswer = (TextView) view.findViewById(R.id.exercise_keys_answer_tv);
            // The my-answer label is shown only in free-text mode.
            if (null != editText) {
                view.findViewById(R.id.exercise_keys_myanswer_tv).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.exercise_keys_myanswer_tv).setVisibility(View.GONE);
            }
        }
        tv_keyAnswer.setText(mResultCharSequence);
    }

    @Override
    public void showTeacherAnswer() {
        // The edit field is hidden so the teacher's answer replaces the user's input area.
        tav.inflate();
        if (null != editText) {
            editText.setVisibility(View.GONE);
        }
        tav.setAnswerText(mResultCharSequence);
    }

    @Override
    public void clear() {
        Log.d("LongFillBlankDecoder", "---clear---");
    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener listener) {

    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener listener) {

    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public void setEnableAnswer(boolean isEnabe) {
        // Disabling answering also blocks blank clicks through isShowResult.
        isShowResult = !isEnabe;
        if (null != editText) {
            editText.setEnabled(isEnabe);
        }


    }

    @Override
    public void showDialog(boolean show) {

    }

    @Override
    public void OnClick(View view, int id, String text) {
        // Clicks are swallowed while results are shown; otherwise they are forwarded only if an
        // outside listener was set.
        if (isShowResult) return;
        if (null != mSpanListener) mSpanListener.OnClick(view, id, text);
    }

    @Override
    public void OnEnter(int id, String text) {
        handleEnter(id, text);
    }

    public void showUserAnswer(String fileUrlPrefix) {

    }

    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return this;
    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    /**
     * Finds every blank span in the title's editable text. It records the entered text for the
     * matching id, and redraws that blank with padding while keeping the span over the new text.
     */
    private void handleEnter(int id, String text) {
        Editable editable = tv_title.getEditableText();
        FillBlankSpan[] spans = editable.getSpans(0, editable.length(), FillBlankSpan.class);
        // Counting happens only while the map is empty, so the count reflects the blanks present
        // at the first entry.
        if (mUserAnswer.size() == 0) mFillBlankCount = spans.length;
        for (FillBlankSpan span : spans) {
            if (span.id != id) {
                // Other blanks get an empty placeholder, which fills the map to the full blank
                // count after one entry.
                if (TextUtils.isEmpty(mUserAnswer.get(span.id))) mUserAnswer.put(span.id, "");
                continue;
            }
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            span.text = text;
            // The span is detached and then set again over the exact new range, so its bounds do
            // not depend on how replace shifts attached spans.
            editable.removeSpan(span);
            int end;
            if (TextUtils.isEmpty(text)) {
                mUserAnswer.put(id, "");
                // Cleared input is drawn as three full-width spaces, keeping a visible, clickable
                // gap of length 3.
                editable.replace(spanStart, spanEnd, "　　　");
                end = spanStart + 3;
            } else {
                mUserAnswer.put(id, text);
                StringBuilder sb = new StringBuilder(text);
                // Text is padded with one full-width space on each side. For example, "cat"
                // becomes 5 characters, so end = spanStart + 5.
                text = sb.insert(0, "　").append("　").toString();
                editable.replace(spanStart, spanEnd, text);
                end = spanStart + text.length();
            }
            // Inclusive start, exclusive end keeps the span from growing over text inserted after
            // the blank.
            editable.setSpan(span, spanStart, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Setting the editable back refreshes the title so the new blank text is drawn.
            tv_title.setText(editable);
        }
    }

    /**
     * Playback hooks here are no-ops.
     */
    @Override
    public void connectPlay() {

    }

    @Override
    public void destoryPlay() {

    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public String getSpokenInputValues() {
        // No spoken input exists for this type, so an empty string is returned.
        return "";
    }

    @Override
    public String getRightAnswer() {
        // Unlike getCorrectAnswer below, this interface method provides no right answer.
        return null;
    }

    @Override
    public void setOnSpokenStateChanged(int state) {

    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {
    }

    @Override
    public void setUserSpokenSocre(String spokenTestData, ArrayList<Words> msg, boolean overAllScore, int levelScore) {

    }

    @Override
    public void setChoiceStyle(int singleTextColor, int singleBackgroundColor) {

    }

    @Override
    public void toggleComposition(boolean showComposition) {

    }

    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {

    }

    /**
     * Joins the question's correct answers with semicolons and drops the trailing one. For
     * example, ["A", "B"] gives "A;B", and an empty list gives "".
     */
    private String getCorrectAnswer() {
        List<String> correctAnswer = question.getCorrectAnswer();
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : correctAnswer) {
            stringBuilder.append(s);
            stringBuilder.append(";");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
        }
        return stringBuilder.toString();
    }

}
