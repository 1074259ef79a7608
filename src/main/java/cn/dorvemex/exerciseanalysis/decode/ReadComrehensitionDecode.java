/*
 * Builds the views for a reading-comprehension question: the question content is parsed into the
 * title view, and its single related sub-question is handed to a child decoder chosen by that
 * sub-question's type. init must run first, because it stores the question and username and
 * creates the decoder cache. getDecodeViews then fills the layout, creates and configures the
 * child decoder, and places that decoder's views. Answer checks, reply state, user answers and
 * parse data all come from the first cached child decoder. A toggle image switches between the
 * parsed content and the sub-question area.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.bean.Words;
import cn.dorvemex.exerciseanalysis.entity.AnswerType;
import cn.dorvemex.exerciseanalysis.entity.EBagDataResult;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.span.FillBlankSpan;
import cn.dorvemex.exerciseanalysis.widget.EditWindow;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 阅读理解解析类
 */

public class ReadComrehensitionDecode extends BaseDecoder implements DecoderInterface,EditWindow.OnEnterListener {
    /**
     * 选择题选项框背景
     */
    private int choiceBg;
    /**
     * 选择题答案框背景（如：大圆圈）
     */
    private int ansBg;
    /**
     * 当前学生的username
     */

    private String username;
    /**
     * 填空题span点击监听器
     */
    private FillBlankSpan.OnSpanClickListener mSpanClickListener;
    /**
     * 拍照图片点击监听器
     */
    private DecodeListener.OnAnswerControlListener mTakePhotoClickListener;
    /**
     * Stored here and handed to the child decoder when getDecodeViews creates it; setting it later
     * does not reach a child that already exists.
     */
    private DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener;
    /**
     * Keyed by sub-question id and null until init runs. getDecodeViews refills it with exactly
     * one decoder, so valueAt(0) is always the current child wherever the class delegates.
     */
    private SparseArray<DecoderInterface> mDecoderCache;

    /**
     * 是否显示解析
     */
    private Boolean isShowParse = false;
    /**
     * 是否查看阅读材料
     */
    private Boolean isSeeArtical = true;
    /**
     * Container for the child decoder's question views; assigned in getDecodeViews, so it is null
     * before the first call.
     */
    private LinearLayout readLl;
    /**
     * Tapping this image flips isSeeArtical. While the flag is true, the content text is hidden
     * and readLl is shown; while it is false, the reverse holds.
     */
    private ImageView toggleImg;
    @Override
    public void init(EBagQuestion eBagQuestion, String username) {
        this.question = eBagQuestion;
        this.username = username;
        mDecoderCache = new SparseArray<>();
    }
     @Override
    public EBagQuestion getEBagQuestion() {
        return question;
    }

    /**
     * Returns nothing, because this decoder only builds its views through the three-argument
     * overload.
     */
    @Override
    public View[] getDecodeViews(Context mContext, String result) {
        return new View[0];
    }

    @Override
    public View getDecodeViews(Context mContext, String result, int i) {
        initReadComrehensition(mContext, R.layout.layout_read_decode_view);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());
        readLl=(LinearLayout)decodeLayout.findViewById(R.id.read_ll);
        toggleImg=(ImageView)decodeLayout.findViewById(R.id.decode_toggle_img);
        toggleImg.setBackgroundResource(R.mipmap.ic_see_artical_normal);
        toggleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSeeArtical=!isSeeArtical;
                if (isSeeArtical){
                    toggleImg.setBackgroundResource(R.mipmap.ic_see_artical_normal);
                    tv_title.setVisibility(View.GONE);
                    readLl.setVisibility(View.VISIBLE);
                }else {
                    // With the content showing, the icon depends on the last showParseViews call,
                    // since that is the only place isShowParse changes.
                    if (isShowParse){
                        toggleImg.setBackgroundResource(R.mipmap.ic_see_parse_normal);
                    }else {
                        toggleImg.setBackgroundResource(R.mipmap.ic_work_normal);
                    }
                    tv_title.setVisibility(View.VISIBLE);
                    readLl.setVisibility(View.GONE);
                }
            }
        });
        // Clearing first keeps the cache at one entry when views are rebuilt, so the valueAt(0)
        // lookups elsewhere see only the newest child. The cache must already exist, so init has
        // to be called before this method.
        mDecoderCache.clear();
        new LinkedList<>();
        EBagQuestion mySubQuestion = question.getMyRelationData();
        int questionType = mySubQuestion.getType();
        DecoderInterface decoder = null;

        // Unknown type codes fall back to the plain fill-blank decoder, so a child decoder is
        // always created.
        switch (questionType) {
            case 101://单选题
                decoder = new SingleChoiceDecoder();
                break;
            case 102://多选题
                decoder = new MultipleChoiceDecoder();
                break;
            case 103://判断题
                decoder = new JudgeChoiceDecoder();
                break;
            case 201://填空
                decoder = new FillBlankDecoder();
                break;
            case 202://单空
                decoder = new LongFillBlankDecoder();
                break;
            case 203://无答案填空
                decoder = new NoAnswerFillBlankDecoder();
                break;

            default:
                decoder = new FillBlankDecoder();
                break;
        }
        mDecoderCache.put(mySubQuestion.getId(), decoder);
        decoder.init(mySubQuestion, username);
        decoder.setOnSpanClickListener(mSpanClickListener);
        decoder.setOnTakePhotoClickListener(mTakePhotoClickListener);
        decoder.setOnChangeToNextDecodeListener(onChangeToNextDecodeListener);
        // The listeners and choice backgrounds are copied as they stand now. Setter calls made on
        // this class afterwards only change its own fields.
        decoder.setChoiceStyle(ansBg, choiceBg);
        View answerView1=decoder.getDecodeAnswerView(mContext,result);
        // Color.BLACK is passed as the int argument of the child's three-argument overload, and
        // the view it returns is added to readLl.
        readLl.addView(decoder.getDecodeViews(mContext, result, Color.BLACK));
        if (answerView1!=null){
            // An Android view can have only one parent, so the answer view is detached from any
            // current parent before it is added to answerView.
            ViewGroup viewParent = (ViewGroup) answerView1.getParent();
            if (viewParent != null) {
                viewParent.removeView(answerView1);}
            answerView.addView(answerView1);
        }
        return decodeLayout;
    }
    @Override
    public boolean isUserAnswerRight() {
        // Returns false until getDecodeViews has filled the cache.
        if (mDecoderCache != null && mDecoderCache.size() > 0) {
            DecoderInterface decoder = mDecoderCache.valueAt(0);
            return decoder.isUserAnswerRight();
        } else {
            return false;
        }
    }
    @Override
    public boolean isHaveReply() {
        if (mDecoderCache != null && mDecoderCache.size() > 0) {
            DecoderInterface decoder = mDecoderCache.valueAt(0);
            return decoder.isHaveReply();
        } else {
            return false;
        }
    }

    @Override
    public void showDialog(boolean doExit) {

    }

    /**
     * Returns null because getDecodeViews already places the child's answer view into answerView
     * itself.
     */
    @Override
    public View getDecodeAnswerView(Context mContext, String result) {
        return null;
    }

    @Override
    public String getRightAnswer() {
        StringBuilder sb = new StringBuilder();
        // Returns an empty string when there is no related sub-question.
        if (question.getMyRelationData() == null) {
            return sb.toString();
        }
        if (question.getMyRelationData().getCorrectAnswer() == null) {
            if (question.getMyRelationData().getAnswer() != null) {
                sb = new StringBuilder(question.getMyRelationData().getAnswer().trim());
                // Strips a single enclosing paragraph tag. For example, "<p>B</p>" has length 8,
                // so substring(3, 4) gives "B".
                if (sb.toString().startsWith("<p>") && sb.toString().endsWith("</p>")) {
                    sb = new StringBuilder(sb.substring(3, sb.length() - 4));
                }
            }
        } else {
            // Joins the list items with no separator, so ["A", "C"] gives "AC" and an empty list
            // gives "".
            if (question.getMyRelationData().getCorrectAnswer() != null && question.getMyRelationData().getCorrectAnswer().size() > 0) {
                for (int i = 0; i < question.getMyRelationData().getCorrectAnswer().size(); i++) {
                    sb.append(question.getMyRelationData().getCorrectAnswer().get(i));
                }
            }
        }
        return sb.toString();
    }


    @Override
    public boolean isUploadComplete() {
        // Always false for this decoder.
        return false;
    }

    @Override
    public EBagDataResult getUserAnswer() {
        // The id and the BIG answer type come from the outer question. The answers are copied only
        // when a child decoder exists, and otherwise stay unset.
        EBagDataResult result = new EBagDataResult();
        result.setId(String.valueOf(question.getId()));
        result.setAnswerType(AnswerType.BIG);
        if (mDecoderCache != null && mDecoderCache.size() > 0) {
            DecoderInterface decoder = mDecoderCache.valueAt(0);
            result.setAnswers(decoder.getUserAnswer().getAnswers());
        }
        return result;
    }

    @Override
    public void setOnSpanClickListener(FillBlankSpan.OnSpanClickListener listener) {
        mSpanClickListener = listener;
    }

    @Override
    public void setOnTakePhotoClickListener(DecodeListener.OnAnswerControlListener listener) {
        mTakePhotoClickListener = listener;
    }

    @Override
    public void setChoiceStyle(int ansBg, int choiceBg) {
        this.ansBg = ansBg;
        this.choiceBg = choiceBg;
    }

    @Override
    public void showTeacherAnswer() {

    }

    @Override
    public void showParseViews(boolean showParse, boolean showCorrect) {
        // Recorded so the toggle handler can choose its icon later.
        isShowParse = showParse;
        if (mDecoderCache != null) {
            for (int i = 0; i < mDecoderCache.size(); i++) {
                DecoderInterface decoder = mDecoderCache.valueAt(i);
                // Each child receives showCorrect as false, whatever the caller passed.
                decoder.showParseViews(showParse, false);
            }
            // The shared answer area is hidden while parsing is shown. This runs only after init,
            // because the block needs the cache.
            if (showParse) {
                answerView.setVisibility(View.GONE);
            } else {
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setParseDatas(String content, String quesDescription, String answerDescription) {
        // Parse data goes only to the single current child, and is dropped if getDecodeViews has
        // not run yet.
        if (mDecoderCache != null && mDecoderCache.size() > 0) {
            DecoderInterface decoderInterface = mDecoderCache.valueAt(0);
            decoderInterface.setParseDatas(content, quesDescription, answerDescription);
        }
    }

    @Override
    public void setOnChangeToNextDecodeListener(DecodeListener.OnChangeToNextDecodeListener onChangeToNextDecodeListener) {
        this.onChangeToNextDecodeListener = onChangeToNextDecodeListener;
    }

    @Override
    public void clear() {

    }

    @Override
    public void showResult() {

    }

    @Override
    public void loadResult(boolean needSet) {

    }

    @Override
    public void setOnResultShowListener(DecodeListener.OnResultShowListener resultShowListener) {

    }

    @Override
    public void setEnableAnswer(boolean enableAnswer) {

    }

    @Override
    public void setOnPlayerChangeListener(BigQuestionDecoder.OnPlayerChangeStateListener listener) {

    }

    @Override
    public void setOnSpokenStateChanged(int playerState) {

    }

    @Override
    public String getSpokenInputValues() {
        return "";
    }

    @Override
    public void setOnSpokenClickLister(SpokenTestDecoder.OnSpokenClickListener listener) {

    }

    @Override
    public void connectPlay() {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void destoryPlay() {

    }

    @Override
    public void toggleComposition(boolean isShow) {

    }

    /**
     * Returns this object, so EditWindow input arrives at OnEnter and is then sent on to the child
     * decoders.
     */
    @Override
    public EditWindow.OnEnterListener getEnterListener() {
        return this;
    }

    @Override
    public void setUserSpokenSocre(String json, ArrayList<Words> words, boolean isTeacher, int score) {

    }

    @Override
    public void setOnUploadListener(DecodeListener.OnUploadListener onUploadListener) {

    }

    @Override
    public DecodeListener.OnSetOtherAnswerListener getSetOtherAnswerListener() {
        return null;
    }

    @Override
    public void OnEnter(int index, String word) {
        // Forwards the index and word to every cached child that exposes its own enter listener,
        // and skips children that return null.
        for (int i = 0; i < mDecoderCache.size(); i++) {
            DecoderInterface decoderInterface = mDecoderCache.valueAt(i);
            if (decoderInterface.getEnterListener() != null) {
                decoderInterface.getEnterListener().OnEnter(index, word);
            }
        }
    }
}
