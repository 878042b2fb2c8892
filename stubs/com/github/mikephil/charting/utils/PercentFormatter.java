package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

/**
 * Small working replacement for MPAndroidChart's (v2.0.x) PercentFormatter: one decimal and a percent sign.
 */
public class PercentFormatter implements ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
