/*
 * Entries, label and slice space are dropped.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's (v2.0.x) PieDataSet (plain: keeps the slice colours).
 */
public class PieDataSet {

    private List<Integer> colors;

    public PieDataSet(List<Entry> yVals, String label) {
    }

    public void setSliceSpace(float degrees) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }
}
