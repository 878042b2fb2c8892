package com.github.mikephil.charting.utils;

/**
 * Small working replacement for MPAndroidChart's (v2.0.x) ValueFormatter: turns a chart value into its label.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
