/*
 * Holds only colours.
 */
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's (v2.0.x) Legend (plain: the slice colours of the chart's data).
 */
public class Legend {

    private int[] colors = new int[0];

    /**
     * Ignored here; nothing is drawn.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            this.colors[i] = colors.get(i);
        }
    }

    public int[] getColors() {
        return colors;
    }
}
