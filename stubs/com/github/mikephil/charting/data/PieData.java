/*
 * xVals and styling calls are dropped.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's (v2.0.x) PieData (plain: keeps its PieDataSet).
 */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueFormatter(PercentFormatter formatter) {
    }
}
