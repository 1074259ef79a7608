/*
 * Single-choice counterpart of the check box, built on the same inflated row, except that a click
 * while enabled only ever sets the checked flag to true. The listener hears only about a button
 * becoming checked. A caller that groups buttons can therefore uncheck the others from the
 * callback without getting callbacks for them. setText can prefix a letter label in its own
 * colour, and setRadioImage, setTextColor and setTextSize pass straight through to the inner image
 * and ExerciseTextView.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.parser.Parser;

import java.util.Random;

public class ExerciseRadioButton  implements View.OnClickListener{



    private boolean mIsChecked;
    private boolean mIsEnabled=true;

    private View v_root;
    private ImageView iv_radio;
    private ExerciseTextView tv_text;

    private OnCheckedListener mCheckedListener;

    /**
     * Random starting id, replaced through setId; it is the id reported to the listener.
     */
    private int mId;//唯一标识
    private Object mTag;

    public ExerciseRadioButton(Context context) {
        v_root = LayoutInflater.from(context).inflate(R.layout.layout_exercise_radiobutton,null);
        iv_radio = (ImageView) v_root.findViewById(R.id.exercise_radiobutton_iv);
        tv_text = (ExerciseTextView) v_root.findViewById(R.id.exercise_radiobutton_tv);
        iv_radio.setVisibility(View.GONE);
        tv_text.setLineSpacing(0f,1.2f);

        v_root.setOnClickListener(this);
        Random  r = new Random();
        mId = r.nextInt();
    }

    /**
     * The image stays GONE from the constructor, so a new image only shows if its visibility is
     * changed elsewhere.
     */
    public void setRadioImage(int resId){
        iv_radio.setImageResource(resId);
    }

    public void setText(String text){
        SpannableStringBuilder stringBuilder = Parser.parseRadioButton(tv_text,text);
        tv_text.setText(stringBuilder, TextView.BufferType.EDITABLE);
    }

    /**
     * Uses the same placeholder step as the check box: "__" is replaced with the label and a dot.
     * Unless color is -1, those two characters (for example "B.") get a ForegroundColorSpan of
     * that colour, and the rest keeps the view's text colour.
     */
    public void setText(char label,String text,int color){
        String sb = "__"+text;
        SpannableStringBuilder stringBuilder = Parser.parseRadioButton(tv_text,sb);
        stringBuilder.replace(0,2,label+".");
        if(color!=-1) {
            stringBuilder.setSpan(new ForegroundColorSpan(color),0,2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_text.setText(stringBuilder, TextView.BufferType.EDITABLE);
    }

    public void setTextColor(@ColorRes int textColor){

        tv_text.setTextColor(textColor);
    }
    /**
     * TextView.setTextSize(float) reads the value as scaled pixels.
     */
    public void setTextSize(float size){
        tv_text.setTextSize(size);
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
    public void setChecked(boolean checked){
        mIsChecked = checked;
        if(mIsChecked){
            iv_radio.setSelected(true);
        }else{
            iv_radio.setSelected(false);
        }
        // Unchecking is silent; only a true state reaches the listener.
        if(mIsChecked){
            if(mCheckedListener!=null) {
                Log.v("ExerciseRadioButton", "setChecked:"+checked);
                mCheckedListener.OnChecked(mIsChecked, mId);
            }
        }
    }
    public boolean isChecked(){
        return mIsChecked;
    }
    public void setEnabled(boolean enabled){
        mIsEnabled = enabled;
    }
    public void setOnCheckedListener(OnCheckedListener listener){
        this.mCheckedListener = listener;
    }

    public View getView(){
        return v_root;
    }

    @Override
    public void onClick(View v) {
        if(mIsEnabled) {
            // Clicking an already checked button calls the listener again, because setChecked
            // notifies whatever the previous state was.
            setChecked(true);
        }
    }

    public interface OnCheckedListener{
        void OnChecked(boolean isChecked,int id);
    }
}
