/*
 * Static helpers shared by the decoders. They apply the default 23sp black title and choice
 * styles, convert dp to px, and create uninflated ViewStubs for the result and analysis layouts.
 * Once a caller inflates those stubs, the remaining helpers look up their parts and fill in the
 * right or wrong result.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import java.util.List;

public class Util {

    /**
     * 设置默认标题的样式
     */
    public static void setDefaultTitle(ExerciseTextView detail) {
        //标题TextView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same styling as setDefaultTitle1 below; the two differ only in the layout params type,
        // which must match the parent layout.
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        detail.setTextColor(Color.BLACK);
        detail.setLineSpacing(0, 1.2f);
        detail.setLayoutParams(params);
    }

    /**
     * 设置默认标题的样式
     */
    public static void setDefaultTitle1(ExerciseTextView detail) {
        //标题TextView
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RelativeLayout params, for titles placed in a RelativeLayout parent.
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        detail.setTextColor(Color.BLACK);
        detail.setLineSpacing(0, 1.2f);
        detail.setLayoutParams(params);
    }

    /**
     * dp 转 px
     */
    public static final int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. Example: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 设置默认的选项样式
     */
    public static void setDefaultChoice(CompoundButton cb, ViewGroup.MarginLayoutParams params) {
        //选项视图
        cb.setLayoutParams(params);
        cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        cb.setTextColor(Color.BLACK);
        cb.setButtonDrawable(R.drawable.exerciseanalysis_choice_checked);
        // Only left padding is set, so the text starts 26dp in from the custom button drawable.
        cb.setPadding(dp2px(cb.getContext(), 26), 0, 0, 0);
    }

    /**
     * 返回习题结果视图(不inflate,通过获取 findViewId后inflate)
     */
    public static ViewStub getResultView(Context context) {
        // Not inflated; the caller adds it to a parent and inflates it, then uses the init helpers
        // on the result.
        ViewStub vs = new ViewStub(context);
        vs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        vs.setLayoutResource(R.layout.layout_exercise_result);
        return vs;
    }

    /**
     * 返回习题解析视图(不inflate,通过获取 findViewId后inflate)
     */
    public static ViewStub getKeysView(Context context) {
        ViewStub vs = new ViewStub(context);
        vs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        vs.setLayoutResource(R.layout.layout_exercise_keys);
        return vs;
    }

    /**
     * 初始化对错图片
     */
    public static ImageView initResultImage(View v) {
        return (ImageView) v.findViewById(R.id.exercise_result_iv);
    }

    /**
     * 初始化对错说明文字
     */
    public static TextView initResultText(View v) {
        return (TextView) v.findViewById(R.id.exercise_result_tv);
    }

    /**
     * 初始化结果内容布局
     */
    public static FrameLayout initResultContent(View v) {
        // Looks up the same id as initAnswerLayout, so both return the same view.
        return (FrameLayout) v.findViewById(R.id.exercise_result_content);
    }

    /**
     * 初始化对错结果顶部布局
     */
    public static LinearLayout initResultLayout(View v) {
        return (LinearLayout) v.findViewById(R.id.exercise_result_top_layout);
    }

    /**
     * 初始化普通题非正确结果布局
     */
    public static RelativeLayout initErrorLayout(View v) {
        return (RelativeLayout) v.findViewById(R.id.rl_error_layout);
    }

    /**
     * 初始化普通题正确文字
     */
    public static TextView initCorrectText(View v) {
        return (TextView) v.findViewById(R.id.tv_correct);
    }

    /**
     * 初始化习题正确答案布局
     */
    public static FrameLayout initAnswerLayout(View v) {
        // Same id as initResultContent.
        return (FrameLayout) v.findViewById(R.id.exercise_result_content);
    }

    /**
     * 显示对错信息
     *
     * @param isRight   是否回答正确
     */
    public static void showResult(boolean isRight, ImageView iv_result, TextView tv_result, String rightAnswers) {
        if (isRight) {
            iv_result.setImageResource(R.mipmap.exerciseanalysis_result_right);
            tv_result.setText(R.string.exercise_result_right);
            tv_result.setTextColor(tv_result.getContext().getResources().getColor(R.color.exercise_analysis_result_right));
        } else {
            iv_result.setImageResource(R.mipmap.exerciseanalysis_result_wrong);
            // The wrong-answer string resource is used as a format pattern, with rightAnswers
            // filled in as plain text.
            tv_result.setText(String.format(tv_result.getContext().getString(R.string.exercise_result_wrong),rightAnswers));
            tv_result.setTextColor(tv_result.getContext().getResources().getColor(R.color.exercise_analysis_result_wrong));
        }
    }

    /**
     * 显示对错信息,正确答案经解析后显示
     *
     * @param isRight   是否回答正确
     */
    public static void showResult2(boolean isRight, ImageView iv_result, TextView tv_result, String rightAnswers) {
        if (isRight) {
            iv_result.setImageResource(R.mipmap.exerciseanalysis_result_right);
            tv_result.setText(R.string.exercise_result_right);
            tv_result.setTextColor(tv_result.getContext().getResources().getColor(R.color.exercise_analysis_result_right));
        } else {
            iv_result.setImageResource(R.mipmap.exerciseanalysis_result_wrong);
            // Clears the text, then appends the plain prefix and the answer parsed by Parser so
            // any markup in rightAnswers renders.
            tv_result.setText("");
            tv_result.append(tv_result.getContext().getString(R.string.exercise_result_wrong_noformat));
            tv_result.append(Parser.parseNoLineBreak(tv_result,rightAnswers));
            tv_result.setTextColor(tv_result.getContext().getResources().getColor(R.color.exercise_analysis_result_wrong));
        }
    }

    /**
     * 判断是否空列表
     */
    public static final boolean isListEmpty(List<?> list) {
        // A null list counts as empty.
        return list == null || list.size() == 0;
    }
}
