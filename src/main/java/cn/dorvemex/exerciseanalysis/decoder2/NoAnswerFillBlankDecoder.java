/*
 * Builds the analysis views for a fill-in-the-blank question whose stored answer may carry text
 * plus uploaded images and audio. The views are the title, a "my answer" line, an OtherAnswerView
 * grid of that media, the correct answer and an optional solution. init sets the question and
 * parses the stored JSON (result.text, imgs, audios and timeConsuming) into mAnswer. getDecodeView
 * then reads mAnswer both for the text line and for the media grid. A tap on a grid photo comes
 * back through onItemClick and is forwarded, with that item's URL, to the listener from
 * setOnAnswerControlListener. release stops audio in the grid's attached rows.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.common.GsonUtil;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class NoAnswerFillBlankDecoder extends BaseDecoder implements DecoderInterface, OtherAnswerView.OnItemClickListener {

    NoAnswerFillBlankAnswer mAnswer;

    /**
     * Read only when a tap arrives, so it can be set before or after getDecodeView. While it is
     * null, photo taps are dropped.
     */
    DecodeListener.OnAnswerControlListener mAnswerCtrlListener;
    /**
     * Created by getDecodeView; release checks for null, so it can run before any view was built.
     */
    OtherAnswerView oav;

    @Override
    public void init(EBagQuestion mEbq, String result) {
        this.question = mEbq;
        if (!TextUtils.isEmpty(result)) {
            try {
                mAnswer = GsonUtil.fromJson(result, NoAnswerFillBlankAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View[] getDecodeView(Context context) {
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);

        Parser.parse(tv_title, question.getContent());

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object with a 20dp top margin is shared by the setup of all three answer
        // views.
        mParams.topMargin = Util.dip2px(context, 20);

        /** 我的答案, 正确答案, 答案解析 */
        TextView tv_myAnswer;
        TextView tv_right;
        ExerciseTextView tv_analysis;

        tv_right = new TextView(context);
        tv_myAnswer = new TextView(context);
        tv_analysis = new ExerciseTextView(context);

        tv_myAnswer.setTag("myAnswer");
        tv_right.setTag("correctAnswer");
        tv_analysis.setTag("answerAnalysis");

        Util.setMyAnswerText(tv_myAnswer, mParams);
        Util.setRightAnswerText(tv_right, mParams);
        Util.setAnswerAnalysisText(tv_analysis, mParams);

        tv_right.append("正确答案：");

        String answer = question.getAnswer();
        if (!TextUtils.isEmpty(answer)) {
            // Whitespace is stripped only to decide emptiness, so "<p> </p>" counts as empty.
            // Unlike the choice decoder, the fallback is used only when the correct-answer list
            // has entries; otherwise just the label is shown.
            String _answer = answer.replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(_answer) && !_answer.equals("<p></p>"))
                tv_right.append(Parser.parseNoLineBreak(tv_right, question.getAnswer()));
            else if (question.getCorrectAnswer() != null && question.getCorrectAnswer().size() > 0)
                tv_right.append(Parser.parseNoLineBreak(tv_right, getCorrectAnswer()));
        } else if (question.getCorrectAnswer() != null && question.getCorrectAnswer().size() > 0)
            tv_right.append(Parser.parseNoLineBreak(tv_right, getCorrectAnswer()));

        tv_myAnswer.append("我的答案：");
        tv_myAnswer.append(getMyAnswer());

        oav = new OtherAnswerView(context);
        // Both stay null when there is no parsed result, and the new grid then has no items.
        List<String> imgs = null;
        List<String> audios = null;
        if (mAnswer != null && mAnswer.getResult() != null) {
            imgs = mAnswer.getResult().getImgs();
            audios = mAnswer.getResult().getAudios();
        }
        oav.setAnswerData(imgs, audios);
        // This decoder receives the grid's item taps, and onItemClick turns them into photo
        // callbacks.
        oav.setOnItemClickListener(this);

        // 题目, 我的答案, 图片音频, 正确答案, 答案解析
        View[] decodeViews = new View[3 + 1 + 1];

        int index = 0;
        decodeViews[index++] = tv_title;
        decodeViews[index++] = tv_myAnswer;
        decodeViews[index++] = oav.getView();
        decodeViews[index++] = tv_right;

        if(!TextUtils.isEmpty(question.getSolution()))
        {
            Parser.parseNoLineBreak(tv_analysis, "答案解析：", question.getSolution());
            decodeViews[index++] = tv_analysis;
        }

        return decodeViews;
    }

    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {
        mAnswerCtrlListener = listener;
    }

    @Override
    public void release() {
        if (oav != null)
            oav.release();
    }

    /**
     * 获取我的答案
     */
    private String getMyAnswer() {
        // Joins the blanks with a full-width semicolon, shows "___" for an empty or null blank,
        // then drops the trailing separator. So ["3","","5"] gives "3；___；5".
        StringBuilder sb = new StringBuilder();

        if (mAnswer != null) {
            if (mAnswer.getResult() != null) {
                if (mAnswer.getResult().text != null) {
                    for (String answer : mAnswer.getResult().text) {
                        if(TextUtils.isEmpty(answer)) answer = "___";
                        sb.append(answer);
                        sb.append("；");
                    }
                    if(sb.length() > 0)
                        sb.deleteCharAt(sb.length() - 1);
                }
            }
        }

        return sb.toString();
    }

    /**
     * 获取正确答案
     */
    private String getCorrectAnswer() {
        // Joins with an ASCII ';' and drops the last one, so ["3","5"] gives "3;5". An empty list
        // would leave nothing to delete and deleteCharAt would throw, so callers check the size
        // first.
        StringBuilder sb = new StringBuilder();
        List<String> correctAnswerList = question.getCorrectAnswer();

        for (String correctAnswer : correctAnswerList) {
            sb.append(correctAnswer);
            sb.append(";");
        }

        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Only photo taps in the finished state reach here. position indexes the grid's combined
        // list, and getData maps it back to that photo's URL.
        if (mAnswerCtrlListener != null)
            mAnswerCtrlListener.OnPhotoClick(oav.getData(position));
    }

    /**
     * Gson target for the stored answer. Keys absent from the JSON leave the fields null, or 0 for
     * timeConsuming.
     */
    static class NoAnswerFillBlankAnswer {
        /**
         * result : {"text":["你的答案"],"imgs":["http://a.jpg","http://b.jpg"],"audios":["http://a.mp3","http://b.mp3"]}
         * timeConsuming : 31
         */
        @SerializedName("result")
        private ResultBean result;
        @SerializedName("timeConsuming")
        private int timeConsuming;

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public int getTimeConsuming() {
            return timeConsuming;
        }

        public void setTimeConsuming(int timeConsuming) {
            this.timeConsuming = timeConsuming;
        }

        public static class ResultBean {
            @SerializedName("text")
            private List<String> text;
            @SerializedName("imgs")
            private List<String> imgs;
            @SerializedName("audios")
            private List<String> audios;

            public List<String> getText() {
                return text;
            }

            public void setText(List<String> text) {
                this.text = text;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public void setImgs(List<String> imgs) {
                this.imgs = imgs;
            }

            public List<String> getAudios() {
                return audios;
            }

            public void setAudios(List<String> audios) {
                this.audios = audios;
            }
        }
    }
}
