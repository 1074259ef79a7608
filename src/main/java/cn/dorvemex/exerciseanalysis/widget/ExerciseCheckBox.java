/*
 * Wraps an inflated option row (a hidden image plus an ExerciseTextView) in a plain object whose
 * checked flag toggles each time the row is clicked while enabled. Each change, whether from a
 * click or from setChecked, updates the image's selected state and passes the new state and this
 * box's id to the listener. Text goes through Parser.parseRadioButton before it is shown. Callers
 * place the row themselves through addMySelf or getView.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.parser.Parser;

import java.util.Random;

public class ExerciseCheckBox implements View.OnClickListener{

    private boolean mIsChecked;
    private boolean mIsEnabled=true;

    private View v_root;
    private ImageView iv_radio;
    private ExerciseTextView tv_text;

    private OnCheckedListener mCheckedListener;

    /**
     * Starts as a Random.nextInt value set in the constructor, and setId replaces it; it is the id
     * handed to the listener.
     */
    private int mId;//唯一标识
    private Object mTag;

    public ExerciseCheckBox(Context context) {
        v_root = LayoutInflater.from(context).inflate(R.layout.layout_exercise_radiobutton,null);
        iv_radio = (ImageView) v_root.findViewById(R.id.exercise_radiobutton_iv);
        tv_text = (ExerciseTextView) v_root.findViewById(R.id.exercise_radiobutton_tv);
        // The image is hidden, so the selected state set in setChecked has no visible effect
        // unless something shows the image again.
        iv_radio.setVisibility(View.GONE);
        tv_text.setLineSpacing(0f,1.2f);

        // The whole row is the click target, so a tap anywhere on it toggles the box.
        v_root.setOnClickListener(this);

        Random  r = new Random();
        mId = r.nextInt();
    }
    public void setText(String text){
        SpannableStringBuilder stringBuilder = Parser.parseRadioButton(tv_text,text);
        // EDITABLE is what lets ExerciseTextView read the spans through getEditableText. With
        // another buffer type that call returns null and the extra marks are skipped.
        tv_text.setText(stringBuilder, TextView.BufferType.EDITABLE);
    }
    /**
     * Parses "__" plus the text, then replaces those two placeholder characters with the label and
     * a dot, so 'A' with "red" shows "A.red" and the label never reaches the parser. This relies
     * on the parser keeping the placeholder as the first two characters.
     */
    public void setText(char label,String text){
        String sb = "__"+text;
        SpannableStringBuilder stringBuilder = Parser.parseRadioButton(tv_text,sb);
        stringBuilder.replace(0,2,label+".");
        tv_text.setText(stringBuilder, TextView.BufferType.EDITABLE);
    }

    public void setTextColor(@ColorInt int color){

        tv_text.setTextColor(color);
    }


    public void setTag(Object tag){
        mTag = tag;
    }
    public Object getTag(){
        return mTag;
    }

    public void setId(int id){
        mId = id;
    }
    public int getId(){
        return mId;
    }
    /**
     * The listener fires on every call, even when the state does not change, and for programmatic
     * calls as well as clicks.
     */
    public void setChecked(boolean checked){
        mIsChecked = checked;
        if(mIsChecked){
            iv_radio.setSelected(true);
        }else{
            iv_radio.setSelected(false);
        }
        if(mCheckedListener!=null){
            mCheckedListener.OnChecked(mIsChecked,mId);
        }
    }
    public boolean isChecked(){
        return mIsChecked;
    }
    /**
     * Only gates clicks: setChecked still works, and nothing about the view changes.
     */
    public void setEnabled(boolean enabled){
        mIsEnabled = enabled;
    }
    public void setOnCheckedListener(OnCheckedListener listener){
        this.mCheckedListener = listener;
    }
    public void addMySelf(ViewGroup parent){
        // The root is added with the parent's default layout params.
        parent.addView(v_root);
    }
    public View getView(){
        return v_root;
    }

    @Override
    public void onClick(View v) {
        if(mIsEnabled) {
            setChecked(!mIsChecked);
        }
    }

    public interface OnCheckedListener{
        void OnChecked(boolean isChecked,int id);
    }
}
