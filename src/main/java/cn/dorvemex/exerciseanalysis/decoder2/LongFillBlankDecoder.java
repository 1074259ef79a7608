/*
 * Renders an extended fill-in-the-blank question for review, showing the stem, the student's
 * entries, the correct answer and any solution text. init parses the answer JSON into a list of
 * entries. getDecodeView lays out the views, using the question's HTML answer when it has content
 * and falling back to the correctAnswer list otherwise. The layout matches the short fill-blank
 * decoder apart from a 20dp top margin.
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

/**
 * 填空题
 */
class LongFillBlankDecoder extends BaseDecoder implements DecoderInterface {
    /**
     * Null if the answer JSON is empty or cannot be parsed, which leaves the my-answer line with
     * only its label.
     */
    LongFillBlankAnswer mAnswer;

    @Override
    public void init(EBagQuestion ebq, String answerJson) {
        this.question = ebq;

        if (!TextUtils.isEmpty(answerJson)) {
            try {
                //去解析对象
                mAnswer = GsonUtil.fromJson(answerJson, LongFillBlankAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View[] getDecodeView(Context context) {

        //构建View
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This 20dp margin reaches all three answer text views through the one shared params
        // object.
        layoutParams.topMargin = Util.dip2px(context,20f);

        //答案构建
        TextView tv_my_answer = new TextView(context);//我的答案
        TextView tv_right_answer = new TextView(context);//正确答案
        ExerciseTextView tv_analysis = new ExerciseTextView(context);//解析
        //设置该文本框的标志
        tv_my_answer.setTag("myAnswer");
        tv_right_answer.setTag("correctAnswer");
        tv_analysis.setTag("answerAnalysis");
        Util.setMyAnswerText(tv_my_answer, layoutParams);//我的答案固定文本
        Util.setRightAnswerText(tv_right_answer, layoutParams);//正确答案固定文本
        Util.setAnswerAnalysisText(tv_analysis, layoutParams);//解析固定文本

        //底部正确答案固定文本解析
        String corect_answer = "";
        tv_right_answer.append("正确答案：");
        String answerHtml = question.getAnswer();
        if (!TextUtils.isEmpty(answerHtml)) {
            // Removing every whitespace character makes "<p> </p>" equal "<p></p>", so it counts
            // as blank. The unstripped original is what gets rendered.
            answerHtml = answerHtml.replaceAll("\\s*","");
            if (!TextUtils.isEmpty(answerHtml)
                    && !answerHtml.equals("<p></p>")) {
                corect_answer = question.getAnswer();
                CharSequence spanned = Parser.parseNoLineBreak(tv_right_answer, corect_answer);
                tv_right_answer.append(spanned);
            } else {
                //html答案为空时使用correctAnswer列表
                if (question.getCorrectAnswer() != null && question.getCorrectAnswer().size() > 0) {
                    // Reached only with a non-empty list, which getCorrectAnswer requires.
                    corect_answer = getCorrectAnswer();
                    CharSequence spanned = Parser.parseNoLineBreak(tv_right_answer, corect_answer);
                    tv_right_answer.append(spanned);
                }
            }
        } else {
            if (question.getCorrectAnswer() != null && question.getCorrectAnswer().size() > 0) {
                corect_answer = getCorrectAnswer();
                CharSequence spanned = Parser.parseNoLineBreak(tv_right_answer, corect_answer);
                tv_right_answer.append(spanned);
            }
        }
        //底部我的答案固定文本解析，我的答案答案
        tv_my_answer.append("我的答案：");
        tv_my_answer .append(getMyAnswer());

        //返回View
        View[] viewArr = new View[4];
        // Four slots; slot 3 stays null unless there is solution text.
        viewArr[0] = tv_title;
        viewArr[1] = tv_my_answer;
        viewArr[2] = tv_right_answer;
        if(!TextUtils.isEmpty(question.getSolution())){
            Parser.parseNoLineBreak(tv_analysis,"答案解析：",question.getSolution());
            viewArr[3]=tv_analysis;
        }

        return viewArr;
    }

    /**
     * Separates entries with a full-width semicolon and shows null or empty entries as ___. For
     * example, ["x", null] gives x；___. Returns an empty string when nothing was parsed.
     */
    private String getMyAnswer() {
        StringBuilder sb = new StringBuilder();
        if (mAnswer != null && mAnswer.result != null) {
            for (String item : mAnswer.result) {
                if (TextUtils.isEmpty(item)) {//空答案用下划线占位
                    item = "___";
                }
                sb.append(item);
                sb.append("；");
            }
            if (sb.length() > 0) {
                // Removes the single trailing separator; this is skipped when the result list is
                // empty.
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * 获取正确答案
     */
    private String getCorrectAnswer() {
        // Uses an ASCII semicolon, so ["1", "2", "3"] gives 1;2;3. An empty list would make
        // deleteCharAt(-1) throw, so the callers check the size first.
        StringBuilder sb = new StringBuilder();
        for (String item : question.getCorrectAnswer()) {
            sb.append(item);
            sb.append(";");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    /**
     * Ignores the listener.
     */
    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public void release() {

    }


    /**
     * Same shape as the short fill-blank answer: {"result":[...]} with one string per entry.
     */
    static class LongFillBlankAnswer {
        @SerializedName("result")
        private List<String> result;

        public List<String> getResult() {
            return result;
        }

        public void setResult(List<String> result) {
            this.result = result;
        }
    }
}
