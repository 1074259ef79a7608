/*
 * Renders a true/false question for review, showing the stem, two disabled radio buttons for the
 * right and wrong choices, the student's answer, the correct answer and any solution. init parses
 * the answer JSON, whose result is a single code string. getDecodeView first loads the localized
 * right and wrong labels. Both answer helpers translate codes into those labels, so they must run
 * after the labels are loaded. The correct answer comes from the correctAnswer list when it has
 * entries, and otherwise from the HTML answer with its outer paragraph tags removed.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.common.GsonUtil;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.ExerciseRadioButton;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 判断题
 */
class JudgeChoiceDecoder extends BaseDecoder implements DecoderInterface {

    /**
     * Null when the answer JSON is empty or fails to parse; getMyAnswer then returns an empty
     * string.
     */
    JudgeChoiceAnswer mAnswer;

    /**
     * Set at the start of each getDecodeView call. The helpers that read these fields would return
     * null labels if they ran earlier.
     */
    private String mRightChar;
    private String mWrongChar;

    @Override
    public void init(EBagQuestion ebq, String answerJson) {
        this.question = ebq;

        if (!TextUtils.isEmpty(answerJson)) {
            try {
                //去解析对象
                mAnswer = GsonUtil.fromJson(answerJson, JudgeChoiceAnswer.class);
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

        //"正确""错误"的显示文本
        mRightChar = context.getString(R.string.exercise_analysis_judge_choice_right);
        mWrongChar = context.getString(R.string.exercise_analysis_judge_choice_wrong);

        // Six slots hold the title, the two buttons, my answer, the correct answer and the
        // solution; slot 5 stays null when there is no solution.
        View[] viewArr = new View[6];
        viewArr[0] = tv_title;

        // Must come after the label lookups above, because getRightAnswer translates codes into
        // those labels.
        String corect_answer = getRightAnswer();//正确答案

        //构建按钮显示
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same params object, with a 26dp bottom margin, is used for both buttons and for the
        // three answer text views.
        layoutParams.bottomMargin = Util.dip2px(context, 26f);

        ExerciseRadioButton rb_a = new ExerciseRadioButton(context);
        rb_a.setText(mRightChar);
        rb_a.getView().setLayoutParams(layoutParams);
        ExerciseRadioButton rb_b = new ExerciseRadioButton(context);
        rb_b.setText(mWrongChar);
        rb_b.getView().setLayoutParams(layoutParams);
        // The student's answer is checked, as in the choice questions; none checks neither button.
        rb_a.setChecked(mRightChar.equals(getMyAnswer()));
        rb_b.setChecked(mWrongChar.equals(getMyAnswer()));
        // Both buttons are disabled, so they only display the choice and cannot change it.
        rb_a.setEnabled(false);
        rb_b.setEnabled(false);
        viewArr[1] = rb_a.getView();
        viewArr[2] = rb_b.getView();

        //构建预览的文本框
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

        //底部我的答案固定文本解析，我的答案答案
        tv_my_answer.append("我的答案：");
        tv_my_answer.append(getMyAnswer());
        //底部正确答案固定文本解析
        tv_right_answer.append("正确答案：");
        // getRightAnswer returns null only when the correctAnswer list is empty and there is no
        // HTML answer; the label then stands alone.
        if (corect_answer != null) {
            tv_right_answer.append(corect_answer);
        }

        viewArr[3] = tv_my_answer;
        viewArr[4] = tv_right_answer;
        if(!TextUtils.isEmpty(question.getSolution())){
            Parser.parseNoLineBreak(tv_analysis,"答案解析：",question.getSolution());
            viewArr[5]=tv_analysis;
        }

        return viewArr;
    }

    //获取正确答案
    private String getRightAnswer() {
        //{"correctAnswer":["1"],"analysis":"","answer":"","accessory":null}
        String corectAnswer = null;
        List<String> correctAnswer = question.getCorrectAnswer();
        // A missing or empty list falls back to the HTML answer.
        if (correctAnswer == null || correctAnswer.isEmpty()) {
            if (question.getAnswer() != null) {
                String answerHtml = question.getAnswer().trim();
                if (!TextUtils.isEmpty(answerHtml)) {
                    // All whitespace is removed first. For example, "<p> 正确 </p>" becomes
                    // "<p>正确</p>", and then "正确" after the tags are stripped below.
                    answerHtml = answerHtml.replaceAll("\\s*","");
                    if (!TextUtils.isEmpty(answerHtml)
                            && !answerHtml.equals("<p></p>")) {
                        if (answerHtml.startsWith("<p>") && answerHtml.endsWith("</p>")) {
                            // Removes the 3-character "<p>" and the 4-character "</p>"; only one
                            // outer pair is stripped.
                            answerHtml = answerHtml.substring(3, answerHtml.length() - 4);
                        }
                    }
                }
                corectAnswer = answerHtml;
            }
        } else {
            // Only the first entry is used. Code 0 maps to the right label and 1 to the wrong
            // label, and any other text is shown as it is.
            String answerStr = correctAnswer.get(0);//题库为0，1，需要转换
            corectAnswer = answerStr;
            if (answerStr.equals("0")) {
                corectAnswer = mRightChar;
            } else if (answerStr.equals("1")) {
                corectAnswer = mWrongChar;
            }
        }
        return corectAnswer;
    }

    //获取我的答案
    private String getMyAnswer() {//测试数据：{"result":"0"}
        // Unlike getRightAnswer, every result other than "0" maps to the wrong label, so "1" and
        // "x" both show the wrong label.
        if (mAnswer != null && mAnswer.result != null) {
            if (mAnswer.result.equals("0")) {
                return mRightChar;
            } else {
                return mWrongChar;
            }
        }

        // With no parsed answer, an empty string is returned.
        return "";
    }

    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public void release() {

    }

    /**
     * Gson target for answer JSON such as {"result":"0"}, where result is a single code rather
     * than a list.
     */
    static class JudgeChoiceAnswer {
        @SerializedName("result")
        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

    }
}
