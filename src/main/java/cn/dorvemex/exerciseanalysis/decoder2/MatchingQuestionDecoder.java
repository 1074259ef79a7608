/*
 * Renders a matching question for review. It shows the stem, a matching widget filled with the
 * student's pairs, the correct-answer label, a second matching widget for the correct answer, and
 * any solution text. init only stores the raw answer JSON. getDecodeView parses that JSON with
 * org.json into MatchingBean objects and passes them to the user-answer widget. Both widgets are
 * built from the question's accessory list and id, and differ only in the last constructor
 * argument.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.bean.MatchingBean;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.ExerciseMatchingView;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匹配题
 */
public class MatchingQuestionDecoder extends BaseDecoder implements DecoderInterface {

    /**
     * 我的答案
     * 测试数据：{"result":[{"left":"1","right":"1","right1":"1","right2":"1"},
     * {"left":"2","right":"2","right1":"2","right2":"2"},
     * {"left":"3","right":"3","right1":"3","right2":"3"},
     * {"left":"4","right":"4","right1":"4","right2":"4"}]}
     */

    String mAnswer;

    @Override
    public void init(EBagQuestion ebq, String json) {
        this.question = ebq;
        // Kept unparsed, so errors in it only surface when getDecodeView runs, where they are
        // caught.
        this.mAnswer = json;
    }

    @Override
    public View[] getDecodeView(Context context) {
        //图例：题干，我的答案控件，正确答案，正确答案控件，解析

        //构建题干View
        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        Parser.parse(tv_title, question.getContent());

        //自定义View
        //构建自定义View，特殊逻辑：要先用解析对象构造匹配信息，给用户答案控件使用
        List<EBagQuestion.AccessoryBean> accessoryBeanList = question.getAccessory();

        // 正确答案
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shared by the correct-answer and analysis text views, giving both a 10dp top margin.
        layoutParams.topMargin = Util.dip2px(context, 10f);
        //构建预览的文本框
        TextView tv_right_answer = new TextView(context);//正确答案
        ExerciseTextView tv_analysis = new ExerciseTextView(context);//解析
        //设置该文本框的标志
        tv_right_answer.setTag("correctAnswer");
        tv_analysis.setTag("answerAnalysis");
        Util.setRightAnswerText(tv_right_answer, layoutParams);//正确答案固定文本
        Util.setAnswerAnalysisText(tv_analysis, layoutParams);//解析固定文本


        //底部正确答案固定文本解析
        tv_right_answer.append("正确答案：");
        //正确答案控件
        ExerciseMatchingView rightMatchingView = new ExerciseMatchingView(context, accessoryBeanList, question.getId(), 2);

        //用户答案控件
        //需要先用mAnswer构建matchingBeans
        ArrayList<MatchingBean> matchingBeans = new ArrayList<MatchingBean>();
        // Items are read in array order. Each item needs left, right, right1 and right2 values
        // that getInt can read as ints, which includes numeric strings such as "2".
        try {
            if (!TextUtils.isEmpty(mAnswer)) {
                JSONArray result = new JSONObject(mAnswer).getJSONArray("result");
                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item_json_obj = result.getJSONObject(i);
                        int left = item_json_obj.getInt("left");
                        int right = item_json_obj.getInt("right");
                        int right1 = item_json_obj.getInt("right1");
                        int right2 = item_json_obj.getInt("right2");
                        MatchingBean bean = new MatchingBean();
                        bean.setLeft(left);
                        bean.setRight(right);
                        bean.setRight1(right1);
                        bean.setRight2(right2);
                        matchingBeans.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            // A failure partway through the array keeps the beans parsed before it, so the widget
            // shows a partial answer. An empty answer, or one with no result array, leaves the
            // list empty.
            e.printStackTrace();
        }
        // Built with 1 for the student's answer, where the correct-answer widget above uses 2; the
        // beans are set after construction.
        ExerciseMatchingView userAswerMatchingView = new ExerciseMatchingView(context, accessoryBeanList, question.getId(), 1);
        userAswerMatchingView.setUserData(matchingBeans);

        //返回View
        View[] viewArr = new View[5];
        // Five slots hold the title, the user widget, the label, the correct widget and the
        // solution, with no separate my-answer text view. Slot 4 stays null when there is no
        // solution text.
        viewArr[0] = tv_title;
        viewArr[1] = userAswerMatchingView.getView();
        viewArr[2] = tv_right_answer;
        viewArr[3] = rightMatchingView.getView();
        if (!TextUtils.isEmpty(question.getSolution())) {
            Parser.parseNoLineBreak(tv_analysis, "答案解析：", question.getSolution());
            viewArr[4] = tv_analysis;
        }

        return viewArr;
    }

    /**
     * The listener is not used.
     */
    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public void release() {

    }
}
