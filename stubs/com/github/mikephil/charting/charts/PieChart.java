/*
 * Draws nothing; only setData has an effect, on the legend's colours.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

/**
 * Stand-in for MPAndroidChart's (v2.0.x) PieChart (plain: AssetRecordActivity's chart code is never
 * reached, so it draws nothing; setData hands the slice colours to its Legend).
 */
public class PieChart extends View {

    private final Legend legend = new Legend();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(String centerText) {
    }

    public void setData(PieData data) {
        legend.setColors(data.getDataSet().getColors());
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Empty: no animation runs here, unlike MPAndroidChart.
     */
    public void animateY(int durationMillis) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
