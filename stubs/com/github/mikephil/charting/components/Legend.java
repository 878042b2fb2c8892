package com.github.mikephil.charting.components;

/**
 * Small working replacement for MPAndroidChart's (v2.0.x) Legend: the slice colours of the chart's data,
 * and whether the chart draws it.
 */
public class Legend {

    private boolean enabled = true;
    private int[] colors = new int[0];

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }
}
