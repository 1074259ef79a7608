// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.charts.RadarChart): holds radar data and draws the web, the data polygons and the spoke labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

public class RadarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private RadarData data;
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RadarChart(Context context) {
        this(context, null);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getYAxis() { return yAxis; }

    public RadarData getData() { return data; }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public float getWebLineWidth() { return webLineWidth; }

    public void setWebLineWidth(float width) { webLineWidth = width; }

    public float getWebLineWidthInner() { return webLineWidthInner; }

    public void setWebLineWidthInner(float width) { webLineWidthInner = width; }

    public int getWebColor() { return webColor; }

    public void setWebColor(int color) { webColor = color; }

    public int getWebColorInner() { return webColorInner; }

    public void setWebColorInner(int color) { webColorInner = color; }

    public int getWebAlpha() { return webAlpha; }

    public void setWebAlpha(int alpha) { webAlpha = alpha; }

    /** Drawn at once: the stand-in does not animate. */
    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingFunction easing) {
        invalidate();
    }

    private int spokes() {
        int count = 0;
        if (data != null) {
            for (RadarDataSet set : data.getDataSets()) count = Math.max(count, set.getEntries().size());
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int spokes = spokes();
        // With no data nothing at all is drawn, whereas MPAndroidChart shows its no-data text when
        // the data is null.
        if (spokes < 3) return;
        float labelSize = xAxis.getTextSize() * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - labelSize * 2;
        if (radius <= 0) return;
        // An unset minimum counts as 0 and an unset maximum as the largest entry, whereas the
        // library derives both from the data's minimum and maximum plus its axis spacing.
        float min = Float.isNaN(yAxis.getAxisMinimum()) ? 0f : yAxis.getAxisMinimum();
        float max = Float.isNaN(yAxis.getAxisMaximum()) ? maxValue() : yAxis.getAxisMaximum();
        float range = max - min <= 0 ? 1f : max - min;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(webColor);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(webLineWidth * density);
        for (int i = 0; i < spokes; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, spokes), y(cy, radius, i, spokes), paint);
        }
        paint.setColor(webColorInner);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(webLineWidthInner * density);
        // Rings are labelCount - 1 equal steps of the radius, whereas the library places them at
        // its computed axis entries.
        int rings = yAxis.getLabelCount() - 1;
        for (int ring = 1; ring <= rings; ring++) {
            canvas.drawPath(polygon(cx, cy, radius * ring / rings, spokes, null, 0, 1), paint);
        }

        for (RadarDataSet set : data.getDataSets()) {
            Path path = polygon(cx, cy, radius, spokes, set, min, range);
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }

        // Legend, description and entry value texts are never drawn here, though the library draws
        // each of them when enabled.
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(labelSize);
            for (int i = 0; i < spokes; i++) {
                String label = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getFormattedValue(i) : String.valueOf(i);
                float r = radius + labelSize;
                canvas.drawText(label, x(cx, r, i, spokes), y(cy, r, i, spokes) + labelSize / 3, paint);
            }
        }
    }

    private float maxValue() {
        float max = 0f;
        for (RadarDataSet set : data.getDataSets()) {
            for (RadarEntry entry : set.getEntries()) max = Math.max(max, entry.getValue());
        }
        return max;
    }

    /** The polygon through every spoke at the ring radius, or at each entry's value when a set is given. */
    private Path polygon(float cx, float cy, float radius, int spokes, RadarDataSet set, float min, float range) {
        Path path = new Path();
        for (int i = 0; i < spokes; i++) {
            float r = radius;
            if (set != null) {
                float value = i < set.getEntries().size() ? set.getEntries().get(i).getValue() : min;
                r = radius * Math.max(0f, value - min) / range;
            }
            if (i == 0) path.moveTo(x(cx, r, i, spokes), y(cy, r, i, spokes));
            else path.lineTo(x(cx, r, i, spokes), y(cy, r, i, spokes));
        }
        path.close();
        return path;
    }

    private static float x(float cx, float r, int i, int spokes) {
        return cx + (float) (r * Math.sin(2 * Math.PI * i / spokes));
    }

    private static float y(float cy, float r, int i, int spokes) {
        return cy - (float) (r * Math.cos(2 * Math.PI * i / spokes));
    }
}
