package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's (v2.0.x) Entry (plain: one value at an x index).
 */
public class Entry {

    /**
     * Both values are discarded.
     */
    public Entry(float val, int xIndex) {
    }
}
