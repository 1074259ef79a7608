/*
 * Builds the read-only review views for a single-choice question. init stores the question and
 * parses the saved answer JSON; getDecodeView then returns the title, one radio button per option
 * lettered from A, the user's answer line, the correct-answer line and, when present, the
 * solution. The user's letter checks the matching radio button. The correct-answer text prefers
 * the question's answer markup and falls back to the first entry of the correct-answer list when
 * that markup is blank.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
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
 * 单选题解码器
 */
class SingleChoiceDecoder extends BaseDecoder implements DecoderInterface {
    /**
     * Parsed saved answer. It stays null when init got an empty string or the JSON failed to
     * parse, and the answer line then shows only its label.
     */
    SingleChoiceAnswer mAnswer;

    @Override
    public void init(EBagQuestion question, String mAnswer) {
        this.question = question;
        if (!TextUtils.isEmpty(mAnswer)) {
            try {
                // A parse failure is only printed, so mAnswer keeps the value it held before.
                this.mAnswer = GsonUtil.fromJson(mAnswer, SingleChoiceAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View[] getDecodeView(final Context context) {
        // 题干视图
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());

        // 选项列表
        EBagQuestion.AccessoryBean accessoryBean = question.getAccessory().get(0);
        List<String> options = accessoryBean.getOptions();
        accessoryBean.getType();

        // 视图列表
        View[] viewArray = new View[options.size() + 1 + 3];
        viewArray[0] = tv_title; // 添加题干视图

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This one params object is set on every option view and later passed to the Util styling
        // calls, which overwrite its bottomMargin.
        params.bottomMargin = Util.dip2px(context, 26);

        // 遍历选项
        int i = 1;
        char A = 'A';
        // An absent answer becomes "", which equals no option letter, so every button is left
        // unchecked.
        String myAnswer = mAnswer != null ? mAnswer.getResult() : null;
        if (myAnswer == null) {
            myAnswer = "";
        }
        for (String option : options) {
            ExerciseRadioButton radioButton = new ExerciseRadioButton(context);
            radioButton.setRadioImage(R.drawable.exerciseanalysis_single_choice_selector);
            radioButton.setText(A, option, -1);
            // The letter's char code is passed as the id, 65 for 'A'.
            radioButton.setId(A);
            radioButton.getView().setLayoutParams(params);
            // Only an exact match checks a button: a saved result of "B" checks the second option.
            if (String.valueOf(A).equals(myAnswer)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            radioButton.setEnabled(false);
            viewArray[i] = radioButton.getView();
            A += 1;
            i += 1;
        }

        TextView myAnswerTV = new TextView(context);
        TextView correctAnswerTV = new TextView(context);
        ExerciseTextView solutionTV = new ExerciseTextView(context);
        myAnswerTV.setTag("myAnswer");
        correctAnswerTV.setTag("correctAnswer");

        solutionTV.setTag("answerAnalysis");

        // 设置答案样式
        Util.setMyAnswerText(myAnswerTV, params);
        Util.setRightAnswerText(correctAnswerTV, params);
        Util.setAnswerAnalysisText(solutionTV, params);

        // 用户答案
        myAnswerTV.append("我的答案：");
        // This tests the parsed object, not the string, so a parsed answer whose result is null
        // still appends the empty string.
        if (mAnswer != null) {
            myAnswerTV.append(myAnswer);
        }
        // 正确答案
        correctAnswerTV.append("正确答案：");
        String answer = question.getAnswer();
        if (!TextUtils.isEmpty(answer)) {
            // Removing all whitespace lets markup such as "<p> </p>" count as empty and fall back
            // to the first correct-answer entry.
            String s = answer.replaceAll("\\s*", "");
            if (TextUtils.isEmpty(s) || s.equals("<p></p>")) {
                if (question.getCorrectAnswer() != null && !question.getCorrectAnswer().isEmpty()) {
                    correctAnswerTV.append(question.getCorrectAnswer().get(0));
                }
            } else {
                correctAnswerTV.append(Parser.parseNoLineBreak(correctAnswerTV, question.getAnswer()));
            }
        } else if (question.getCorrectAnswer() != null && !question.getCorrectAnswer().isEmpty()) {
            correctAnswerTV.append(question.getCorrectAnswer().get(0));
        }

        viewArray[i] = myAnswerTV;
        i++;
        viewArray[i] = correctAnswerTV;
        i++;

        // 题解
        if (!TextUtils.isEmpty(question.getSolution())) {
            // Without a solution the last slot stays null, so the returned array can end in a null
            // entry.
            Parser.parseNoLineBreak(solutionTV, "答案解析：", question.getSolution());
            viewArray[i] = solutionTV;
        }

        return viewArray;
    }

    /**
     * Uses the first correct-answer entry whenever that list is non-null. Otherwise it trims the
     * answer and strips one wrapping paragraph tag, so " <p>B</p> " gives "B". Returns null when
     * both are null.
     */
    private String getRightAnswer() {
        String answer = null;
        if (question.getCorrectAnswer() == null) {
            if (question.getAnswer() != null) {
                answer = question.getAnswer().trim();
                if (answer.startsWith("<p>") && answer.endsWith("</p>")) {
                    answer = answer.substring(3, answer.length() - 4);
                }
            }
        } else {
            answer = question.getCorrectAnswer().get(0);
        }
        return answer;
    }

    @Override
    public void release() {

    }

    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {

    }

    /**
     * Shape of the saved answer JSON, for example {"result":"B"}.
     */
    static class SingleChoiceAnswer {
        @SerializedName("result")
        private String result; // A/B/C/D

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
