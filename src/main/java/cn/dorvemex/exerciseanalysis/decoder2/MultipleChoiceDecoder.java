/*
 * Builds the read-only analysis views for a choice question: a parsed title, then one disabled
 * option row per option lettered from A, then "my answer", "correct answer" and an optional
 * solution. A row is checked when its letter appears in the stored answer. init must run first. It
 * sets the question and parses the stored JSON answer (shaped {"result":["A"]}) into mAnswer.
 * getMyAnswer flattens that answer for both the checked test and the "my answer" line. The correct
 * answer comes from the question's answer HTML when that has content, otherwise from its
 * correct-answer list.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.common.GsonUtil;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.ExerciseRadioButton;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class MultipleChoiceDecoder extends BaseDecoder implements DecoderInterface {

    /**
     * Parsed stored answer. It stays null when init gets an empty string or the JSON fails to
     * parse, and getMyAnswer then yields an empty string.
     */
    MultipleChoiceAnswer mAnswer;

    @Override
    public void init(EBagQuestion mEbq, String result)
    {
        this.question = mEbq;
        if(!TextUtils.isEmpty(result))
        {
            try {
                mAnswer = GsonUtil.fromJson(result, MultipleChoiceAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View[] getDecodeView(Context context)
    {
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);

        Parser.parse(tv_title, question.getContent());

        final LayoutInflater mInflater = LayoutInflater.from(context);

        // The option list of the first accessory sets both the number of option rows and the
        // letters they get.
        EBagQuestion.AccessoryBean accessory = question.getAccessory().get(0);
        final List<String> optionList = accessory.getOptions();
        accessory.getType();

        // Slots are the title, one per option, my answer, correct answer and analysis, so 4
        // options give 8 slots. When the solution is empty the last slot is left null.
        View[] views = new View[optionList.size() + 1 + 3];
        int index = 0;

        views[index++] = tv_title;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // This one params object, with a 26dp bottom margin, is set on every option row and also
        // handed to the setup of the three answer views.
        params.bottomMargin = Util.dip2px(context, 26);

        ExerciseRadioButton rb;
        // Letters count up from 'A' once per option, so options map to A, B, C in order.
        char ch = 'A';
        String s_myAnswer = getMyAnswer();
        if(s_myAnswer == null) s_myAnswer = "";
        for(String option : optionList)
        {
            rb = new ExerciseRadioButton(context);
            rb.setText(ch, option, -1);

            // The letter's char value doubles as the view id, for example 65 for 'A'.
            rb.setId(ch);
            rb.getView().setLayoutParams(params);

            // Matching is a substring test on the flattened answer. Result ["A","C"] flattens to
            // "AC", so rows A and C are checked and B is not.
            if(s_myAnswer.contains(String.valueOf(ch)))
                rb.setChecked(true);
            else
                rb.setChecked(false);

            // Disabled so the rows only display the stored choice and take no input.
            rb.setEnabled(false);

            views[index++] = rb.getView();

            ch++;
        }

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

        Util.setMyAnswerText(tv_myAnswer, params);
        Util.setRightAnswerText(tv_right, params);
        Util.setAnswerAnalysisText(tv_analysis, params);

        tv_right.append("正确答案：");

        String answer = question.getAnswer();
        if(!TextUtils.isEmpty(answer))
        {
            // All whitespace is stripped only for the emptiness test. An answer of "<p> </p>"
            // becomes "<p></p>" and falls back to the correct-answer list; otherwise the
            // unstripped answer is what gets parsed.
            String _answer = answer.replaceAll("\\s*", "");
            if(!TextUtils.isEmpty(_answer) && !_answer.equals("<p></p>"))
            {
                tv_right.append(Parser.parseNoLineBreak(tv_right, question.getAnswer()));
            }
            else
            {
                // The fallback concatenates the list with no separator, so ["A","B"] shows as
                // "AB".
                tv_right.append(getCorrectAnswer());
            }
        }
        else
        {
            tv_right.append(getCorrectAnswer());
        }

        tv_myAnswer.append("我的答案：");
        tv_myAnswer.append(getMyAnswer());

        views[index++] = tv_myAnswer;
        views[index++] = tv_right;

        if(!TextUtils.isEmpty(question.getSolution()))
        {
            Parser.parseNoLineBreak(tv_analysis, "答案解析：", question.getSolution());
            views[index++] = tv_analysis;
        }

        return views;
    }

    /** 获取正确答案 */
    private String getRightAnswer()
    {
        // Prefers the first entry of the correct-answer list, which must then be non-empty. Only
        // when that list is null does it trim the answer string and strip one wrapping paragraph
        // pair: "<p>B</p>" loses its last 4 and first 3 characters to give "B". Returns null when
        // both sources are null.
        String rightAnswer = null;

        if(question.getCorrectAnswer() == null)
        {
            if(question.getAnswer() != null)
            {
                rightAnswer = question.getAnswer().trim();

                if(rightAnswer.startsWith("<p>") && rightAnswer.endsWith("</p>"))
                {
                    StringBuilder sb = new StringBuilder(rightAnswer);
                    sb.delete(sb.length() - 4, sb.length());
                    sb.delete(0, 3);
                    rightAnswer = sb.toString();
                }
            }
        }
        else
        {
            rightAnswer = question.getCorrectAnswer().get(0);
        }

        return rightAnswer;
    }

    /** 获取我的答案 */
    private String getMyAnswer()
    {
        // Concatenates the result entries with no separator, giving "" when there is no parsed
        // answer or no result list.
        StringBuilder sb = new StringBuilder();

        if(mAnswer != null)
        {
            if(mAnswer.result != null)
            {
                for(String mResult : mAnswer.result)
                    sb.append(mResult);
            }
        }

        return sb.toString();
    }

    /** 获取正确答案 */
    private String getCorrectAnswer()
    {
        StringBuilder sb = new StringBuilder();

        List<String> correctAnswerList = question.getCorrectAnswer();
        if(correctAnswerList != null)
        {
            for(String answer : correctAnswerList)
                sb.append(answer);
        }

        return sb.toString();
    }

    /**
     * The listener is dropped, because nothing in this decoder raises photo or media callbacks.
     */
    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {}

    @Override
    public void release()
    {

    }

    /** 选择题我的答案结果集 */
    static class MultipleChoiceAnswer
    {
        /**
         * result : ["A"]
         */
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
