package cn.dorvemex.exerciseanalysis.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable blank. id is the blank's index, text what has been entered into it. The underline
 * is drawn by ExerciseTextView, so the span itself leaves the text unstyled.
 */
public class FillBlankSpan extends ClickableSpan {

    public int id;
    public String text;
    private OnSpanClickListener mListener;

    public FillBlankSpan(int id) {
        this.id = id;
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.OnClick(widget, id, text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }

    public interface OnSpanClickListener {
        void OnClick(View v, int index, String text);
    }
}
