/*
 * Shared styling helpers for the decoders' views: a default title style, a dp-to-pixel conversion,
 * and three setters for the my-answer, correct-answer and analysis lines. The setters read their
 * size, color and margin from resources and write the margin into the caller's params object. Each
 * one also registers a one-shot global layout listener that attaches a left icon stretched to the
 * view's measured height.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

class Util {
    /**
     * Title style: 22sp black text at 1.2 line spacing with wrap-content size.
     */
    public static void setDefaultTitle(ExerciseTextView tv_title) {
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv_title.setTextColor(Color.BLACK);
        tv_title.setLineSpacing(0, 1.2f);
        tv_title.setLayoutParams(titleParams);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.75 is 17.5, plus
     * 0.5 gives 18.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static void setRightAnswerText(final TextView textView, LinearLayout.LayoutParams params) {
        final Resources res = textView.getContext().getResources();

        int marginBottom = res.getDimensionPixelSize(R.dimen.exercise_analysis_detail_answer_margin_bottom);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        float textSize = res.getDimension(R.dimen.exercise_analysis_detail_rightanswer_textsize);
        int textColor = res.getColor(R.color.exercise_analysis_detail_rightanswer_textcolor);
        final int drawablePadding = res.getDimensionPixelOffset(R.dimen.exercise_analysis_detail_answer_drawleft_padding);

        // This writes into the caller's params rather than a copy, so every view holding that
        // instance gets this margin.
        params.bottomMargin = marginBottom;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setLineSpacing(0, 1.2f);
        // The right padding matches the gap between the icon and the text.
        textView.setPadding(0, 0, drawablePadding, 0);
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setLayoutParams(params);

        // The icon is sized in a layout callback because the measured height is only known after
        // layout. The listener removes itself, so the drawable is set once.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable drawable = res.getDrawable(R.drawable.exerciseanalysis_detail_drawleft_rightanswer);
                // The width is the drawable's minimum width and the height follows the text view,
                // so multi-line text gets a taller icon.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), textView.getMeasuredHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Same steps as setRightAnswerText, using the my-answer text size, color and icon.
     */
    public static void setMyAnswerText(final TextView textView, LinearLayout.LayoutParams params) {
        final Resources res = textView.getContext().getResources();

        int marginBottom = res.getDimensionPixelSize(R.dimen.exercise_analysis_detail_answer_margin_bottom);
        float textSize = res.getDimension(R.dimen.exercise_analysis_detail_myanswer_textsize);
        int textColor = res.getColor(R.color.exercise_analysis_detail_myanswer_textcolor);
        final int drawablePadding = res.getDimensionPixelOffset(R.dimen.exercise_analysis_detail_answer_drawleft_padding);

        params.bottomMargin = marginBottom;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setLineSpacing(0, 1.2f);
        textView.setPadding(0, 0, drawablePadding, 0);
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setLayoutParams(params);

        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable drawable = res.getDrawable(R.drawable.exerciseanalysis_detail_drawleft_myanswer);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), textView.getMeasuredHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Same steps again, using the analysis text size, color and icon.
     */
    public static void setAnswerAnalysisText(final TextView textView, LinearLayout.LayoutParams params) {
        final Resources res = textView.getContext().getResources();

        int marginBottom = res.getDimensionPixelSize(R.dimen.exercise_analysis_detail_answer_margin_bottom);
        float textSize = res.getDimension(R.dimen.exercise_analysis_detail_answeranalysis_textsize);
        int textColor = res.getColor(R.color.exercise_analysis_detail_answeranalysis_textcolor);
        final int drawablePadding = res.getDimensionPixelOffset(R.dimen.exercise_analysis_detail_answer_drawleft_padding);

        params.bottomMargin = marginBottom;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setLineSpacing(0, 1.2f);
        textView.setPadding(0, 0, drawablePadding, 0);
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setLayoutParams(params);
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable drawable = res.getDrawable(R.drawable.exerciseanalysis_detail_drawleft_answeranalysis);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), textView.getMeasuredHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
