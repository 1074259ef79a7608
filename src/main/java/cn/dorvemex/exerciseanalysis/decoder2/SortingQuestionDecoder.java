/*
 * Shows a sorting question for review. The options of the last attachment are reordered by a digit
 * sequence derived from the question id and listed with 1-based numbers. They are followed by a
 * disabled blank EditText, the user's order, the correct order and an optional solution.
 * initAnswerList fills questionList and rightAnswer, and getDecodeView reads them afterwards, so
 * it must run before the option rows are built. Both lists are fields that are only appended to,
 * so a second getDecodeView call adds to what the first left. Both answer lines name options by
 * their position in the reordered list, not in the original options.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.common.OptionUtil;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排序题的解码器
 */
public class SortingQuestionDecoder extends BaseDecoder implements DecoderInterface {
    /**
     * Options in their original order; the saved answer's indices refer to this list.
     */
    private List<String> sortAnswer = new ArrayList<>();
    /**
     * The same options in display order, built by initAnswerList.
     */
    private ArrayList<String> questionList = new ArrayList<String>();
    private String mAnswer;
    /**
     * One digit per original option, giving that option's display index. For example, it holds
     * "3210" when four options are shown reversed.
     */
    private StringBuffer rightAnswer = new StringBuffer();

    @Override
    public void init(EBagQuestion question, String mAnswer) {
        this.question = question;
        this.mAnswer = mAnswer;
    }

    @Override
    public View[] getDecodeView(Context context) {
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());

        // 取最后一个附件的选项
        List<EBagQuestion.AccessoryBean> accessory = question.getAccessory();
        // Each pass overwrites sortAnswer, so only the last attachment's options are kept. With no
        // attachments the initial empty list remains.
        for (int i = 0; i < accessory.size(); i++) {
            sortAnswer = accessory.get(i).getOptions();
        }
        initAnswerList(question.getId());

        // Title, one row per option, then the EditText, my-answer, correct-answer and solution
        // slots.
        View[] viewArray = new View[questionList.size() + 4 + 1];
        for (int i = 0; i < questionList.size(); i++) {
            // 每个选项的 根布局
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);

            // 选项标号
            TextView number = new TextView(context);
            LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            numberParams.gravity = Gravity.CENTER;
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            number.setTextColor(Color.parseColor("#482601"));
            number.setLineSpacing(0, 1.2f);
            number.setLayoutParams(numberParams);
            number.setText(i + 1 + ".");

            // 选项内容
            ExerciseTextView optionContent = new ExerciseTextView(context);
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionParams.setMargins(5, 8, 20, 8);
            optionContent.setPadding(20, 20, 20, 20);
            optionContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            optionContent.setLineSpacing(0, 1.2f);
            optionContent.setLayoutParams(optionParams);

            Parser.parse(optionContent, questionList.get(i));
            SpannableStringBuilder builder = OptionUtil.handleOptionText(optionContent.getText(), 400, 270);
            if (!TextUtils.isEmpty(builder)) {
                optionContent.setText(builder);
            }
            optionContent.setTextColor(context.getResources().getColorStateList(R.color.sort_question_text_color));
            optionContent.setBackgroundResource(R.drawable.exercise_sorting_bg);
            optionContent.setEnabled(false);

            root.addView(number);
            root.addView(optionContent);
            viewArray[i + 1] = root;
        }

        EditText editText = new EditText(context);
        editText.setEnabled(false);
        // 答案描述
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.dip2px(context, 10);

        TextView correctAnswerTV = new TextView(context);
        final TextView myAnswerTV = new TextView(context);
        final ExerciseTextView solutionTV = new ExerciseTextView(context);
        myAnswerTV.setTag("myAnswer");
        correctAnswerTV.setTag("correctAnswer");
        solutionTV.setTag("answerAnalysis");

        // 设置答案样式
        Util.setMyAnswerText(myAnswerTV, params);
        Util.setRightAnswerText(correctAnswerTV, params);
        Util.setAnswerAnalysisText(solutionTV, params);

        // 正确答案
        correctAnswerTV.append("正确答案：");
        StringBuffer right = new StringBuffer();
        for (int i = 0; i < rightAnswer.length(); i++) {
            // Each char is one display index, shifted to 1-based, so "3210" shows as 4,3,2,1.
            right.append((Integer.parseInt(String.valueOf(rightAnswer.charAt(i))) + 1) + ",");
        }
        // The trailing comma is dropped; with no options nothing follows the label.
        if (right.length() >= 1) {
            correctAnswerTV.append(right.substring(0, right.length() - 1));
        }

        // 我的答案
        myAnswerTV.append("我的答案：");
        StringBuffer sb = new StringBuffer();
        try {
            if (!TextUtils.isEmpty(mAnswer)) {
                JSONObject object = new JSONObject(mAnswer);
                // A missing "result" key throws JSONException, which is caught, leaving the answer
                // line as just its label.
                JSONArray jsonArray = object.getJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each saved value indexes the original options, and its text is looked up
                        // in the display list to give a 1-based position. Example: options [X,Y,Z]
                        // shown as [Z,X,Y] with result [2,0,1] give "1,2,3".
                        int r = jsonArray.getInt(i);
                        for (int j = 0; j < questionList.size(); j++) {
                            // Matching is by text, so equal option strings all map to the first
                            // position holding that text.
                            if (questionList.get(j).equals(sortAnswer.get(r))) {
                                sb.append(j + 1 + ",");
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (sb.length() >= 1) {
            myAnswerTV.append(sb.substring(0, sb.length() - 1));
        }

        viewArray[0] = tv_title;
        // The slot order after the options is fixed: blank EditText, my answer, correct answer,
        // then solution.
        viewArray[questionList.size() + 1] = editText;
        viewArray[questionList.size() + 2] = myAnswerTV;
        viewArray[questionList.size() + 3] = correctAnswerTV;

        if (!TextUtils.isEmpty(question.getSolution())) {
            Parser.parseNoLineBreak(solutionTV, "答案解析：", question.getSolution());
            // Without a solution this last slot stays null.
            viewArray[questionList.size() + 4] = solutionTV;
        }
        return viewArray;
    }

    /**
     * Builds questionList by drawing options according to a digit string rd, then records each
     * original option's display index in rightAnswer. For ids of four or more digits the last
     * three are dropped, so 123456 gives rid 123.
     */
    private void initAnswerList(int id) {
        if (sortAnswer == null) {
            return;
        }

        String originId = String.valueOf(id);
        String ridTmp = originId;
        if (ridTmp.length() >= 4) {
            ridTmp = ridTmp.substring(0, ridTmp.length() - 3);
        }
        int rid = Integer.parseInt(ridTmp); // 去掉末三位后的题目id
        int idLen = ridTmp.length();       // id长度
        int answerLen = sortAnswer.size(); // 答案长度.
        Log.d("SortingDecoder2", "rid:" + rid + ", idLen:" + idLen + ",answerLen:" + answerLen + ", origin id:" + originId);

        StringBuffer rd = new StringBuffer(); // 最终的伪随机字符

        // Ids shorter than the option count are stretched to answerLen digits. A single-digit rid
        // is seeded as rid+1 followed by rid, so 7 gives "87".
        if (idLen < answerLen) {
            if (idLen <= 1) {
                rd.append(rid+1);
                rd.append(rid);
            } else {
                rd.append(rid);
            }

            List<Integer> rdArrayList = new ArrayList<>();
            for (int i = 0; i < rd.length(); i++) {
                rdArrayList.add(Integer.parseInt(String.valueOf(rd.charAt(i))));
            }

            // Each step sums the first two digits mod 10 and prepends the result to both
            // rdArrayList and rd, keeping them aligned. Example: rd "123" with four options gives
            // 1+2=3, so rd becomes "3123".
            while(rd.length() < answerLen) {
                int a = rdArrayList.get(0);
                int b = rdArrayList.get(1);
                int r = (a+b)%10;
                rdArrayList.add(0, r);
                rd.reverse().append(r).reverse();
            }
        } else {
            // Ids at least as long as the option count use their last answerLen digits; for
            // example, rid 12345 with three options gives "345".
            String val = String.valueOf(rid);
            rd.append(val.substring(val.length() - answerLen, val.length()));
        }

        // questionList 中存放按顺序存放最终的题目选项
        List<String> tmpAnswer = new ArrayList<String>(sortAnswer);
        for (int i = 0; i < answerLen; i++) {
            // rd is read from its last digit backwards, each digit taken mod the shrinking pool
            // size so the index stays in range. Continuing "3123" over [O0,O1,O2,O3]: 3%4, 2%3,
            // 1%2 and 3%1 pick O3, O2, O1 and O0.
            int index = Integer.parseInt(String.valueOf(rd.charAt(answerLen - i - 1))) % tmpAnswer.size();
            String content = tmpAnswer.get(index);
            questionList.add(content);
            // remove(Object) drops the first equal string, so duplicate options are used up one at
            // a time.
            tmpAnswer.remove(content);
        }

        // rightAnswer中存放最终答案
        for (int i = 0; i < sortAnswer.size(); i++) {
            for (int j = 0; j < questionList.size(); j++) {
                if (questionList.get(j).equals(sortAnswer.get(i))) {
                    rightAnswer.append(j);
                    break;
                }
            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {

    }
}
