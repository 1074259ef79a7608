/*
 * RecyclerView that, after measuring itself, hands the listener the encoded width and height
 * MeasureSpecs it was given rather than the measured sizes, which are read through
 * getMeasuredWidth and getMeasuredHeight.
 */
package cn.dorvemex.exerciseanalysis.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MatchRecycleView extends RecyclerView {

    private OnMeasureListener measureListener;
    public MatchRecycleView(Context context) {
        this(context,null);
    }

    public MatchRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MatchRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Runs first so the measured size is already set when the listener is called.
        super.onMeasure(widthSpec, heightSpec);
        if(measureListener!=null){
            measureListener.onMeasure(widthSpec,heightSpec);
        }
    }

    public void setMeasureListener(OnMeasureListener listener) {
        this.measureListener = listener;
    }

    public interface OnMeasureListener {
        void onMeasure(int width,int height);
    }
}
