/*
 * Wraps a ViewStub for the teacher-answer layout. The caller adds getViewStub() to a parent, then
 * calls inflate() before either setter, because tv_answer is bound only there;
 * setAnswerTextByParser renders markup through Parser without line breaks.
 */
package cn.dorvemex.exerciseanalysis.decode;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.parser.Parser;

/**
 * 封装老师答案视图
 */
class TeacherAnswerView {
    //有ViewStub化的view
    private ViewStub vs;
    private View v_root;
    private TextView tv_answer;
    private FrameLayout fl_content;
    public TeacherAnswerView(Context context) {
        this.vs = new ViewStub(context);
        vs.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        vs.setLayoutResource(R.layout.layout_exercise_teacher_answer);
    }

    /**
     * 返回 ViewStub
     */
    public ViewStub getViewStub(){
        return vs;
    }
    /**
     * inflate VIEW
     */
    public void inflate(){
        // ViewStub.inflate needs the stub to already have a parent ViewGroup and replaces the stub
        // in it, so it works only once.
        v_root = vs.inflate();
        tv_answer = (TextView) v_root.findViewById(R.id.exerciseanalysis_teacher_answer_tv_right_answer);
        fl_content = (FrameLayout) v_root.findViewById(R.id.exercise_teacher_answer_right_content);
    }

    public void setAnswerText(CharSequence text){
        tv_answer.setText(text);
    }
    public void setAnswerTextByParser(String text){
        tv_answer.setText(Parser.parseNoLineBreak(tv_answer,text));
    }
}
