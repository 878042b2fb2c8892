package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's (v2.0.x) PercentFormatter (plain: the chart it formats for draws nothing).
 */
public class PercentFormatter {
}
