// Stand-in for the app's ExoPlayer time bar (com.google.android.exoplayer2.ui.DefaultTimeBar, id exo_progress): a plain bar holding the interactive marks set through setAdGroupWithDurationMs.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class DefaultTimeBar extends View {

    private long[] adGroupTimesMs = new long[0];
    private long[] durationsMs = new long[0];
    private ArrayList<String> types = new ArrayList<>();
    private int adGroupCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.LTGRAY);
    }

    /** Marks starting at adGroupTimesMs[i] and lasting durationsMs[i], of kind types[i]. */
    public void setAdGroupWithDurationMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount,
                                         long[] durationsMs, ArrayList<String> types) {
        this.adGroupTimesMs = adGroupTimesMs;
        this.adGroupCount = adGroupCount;
        this.durationsMs = durationsMs;
        this.types = types;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barHeight = 4 * getResources().getDisplayMetrics().density;
        float top = (getHeight() - barHeight) / 2;
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + barHeight, paint);
    }
}
