/*
 * A radar chart with one axis per subject, filled from a list of win rates. initPKRadar first
 * styles the chart and then sets its data, and both steps use the same list. The axis label
 * formatter keeps that list and uses it to turn each axis index back into a subject name. Each
 * point combines the subject's win rate with a level number derived from the user's current pk
 * level name, so the same level lifts every subject equally.
 */
package com.dralatro.live.education.module.room.pk.ui.layout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.config.Subjects
import com.dralatro.live.education.module.room.pk.data.PKSubjectWinRate
import com.dralatro.live.education.util.Segments

class PKRadarView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    init {
        // The layout is inflated straight into this view, so findViewById can find the chart.
        View.inflate(context, R.layout.layout_pk_radar, this)
    }

    fun initPKRadar(rates: ArrayList<PKSubjectWinRate>) {
        setRadarChart(rates)
        setRadarData(rates)
    }

    private fun setRadarChart(rates: ArrayList<PKSubjectWinRate>) {
        val radarChart = findViewById<RadarChart>(R.id.chart)
        radarChart.setBackgroundColor(Color.TRANSPARENT)
        val description = radarChart.description
        description.isEnabled = false
        radarChart.webLineWidth = 1f
        radarChart.webColor = Color.WHITE
        radarChart.webLineWidthInner = 1f
        radarChart.webColorInner = Color.WHITE
        radarChart.webAlpha = 100

        val legend = radarChart.legend
        legend.isEnabled = false

        // The chart animates in on both axes over 1.4 seconds with ease-in-out.
        radarChart.animateXY(
            1400, 1400,
            Easing.EaseInOutQuad
        )

        val xAxis = radarChart.xAxis
        xAxis.textSize = 16f
        xAxis.yOffset = 0f
        xAxis.xOffset = 0f
        xAxis.textColor = Color.WHITE
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The axis value is the entry's position in the list. Taking it modulo the list
                // size keeps the lookup inside rates.
                val index = value.toInt() % rates.size
                return Subjects.fromRaw(rates[index].subject).toString()
            }
        }
        val yAxis = radarChart.yAxis
        // The value axis is fixed from 0 to 120 with its labels hidden, so a value of 100 stays
        // inside the outer web.
        yAxis.setLabelCount(6, false)
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = 120f
        yAxis.setDrawLabels(false)
    }

    private fun setRadarData(rates: ArrayList<PKSubjectWinRate>) {
        val entries = ArrayList<RadarEntry>()
        rates.forEach {
            // Each value is (win_rate × 0.2 + (level − 1) × 0.2) × 100, and a null level name is
            // passed as an empty string. For example, a win rate of 0.5 and a level of 3 give (0.1
            // + 0.4) × 100 = 50.
            entries.add(RadarEntry(
                (Personal.pkLevelName.value?:"").let { level ->
                    ((it.win_rate * 0.2f + (Segments.level(level) - 1) * 0.2f) * 100)
                }
            ))
        }

        val set1 = RadarDataSet(entries, "")
        // The outline is transparent, so only the purple fill at alpha 150 shows.
        set1.color = Color.TRANSPARENT
        set1.lineWidth = 1f
        set1.setDrawFilled(true)
        set1.fillColor = Color.parseColor("#B25FFF")
        set1.fillAlpha = 150
        set1.setDrawHighlightIndicators(false)

        val data = RadarData(set1)
        data.setValueTextSize(14f)
        data.setValueTextColor(Color.WHITE)
        data.setDrawValues(false)

        findViewById<RadarChart>(R.id.chart).data = data
        // The chart is invalidated so it redraws with the new data.
        findViewById<RadarChart>(R.id.chart).invalidate()

    }
}
