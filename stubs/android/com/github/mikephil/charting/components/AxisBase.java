// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.AxisBase): label formatter, label count, range.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean drawLabels = true;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public int getLabelCount() { return labelCount; }

    /**
     * Caps only below, at 2, and ignores force, whereas MPAndroidChart also caps at 25 and keeps
     * the force flag.
     */
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(2, count); }

    public boolean isDrawLabelsEnabled() { return drawLabels; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    /** NaN while not set. */
    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    /** NaN while not set. */
    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) { axisMaximum = max; }
}
