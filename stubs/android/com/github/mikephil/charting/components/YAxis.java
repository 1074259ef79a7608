// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.YAxis): on a radar chart, the value range and web rings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
