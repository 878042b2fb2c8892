package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Small working replacement for MPAndroidChart's (v2.0.x) PieChart: draws the slices of its PieData with
 * their values and the centre text, fills its Legend with the slice colours, and animates the sweep.
 */
public class PieChart extends View {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private PieData data;
    private String centerText = "";
    private float phase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText == null ? "" : centerText;
    }

    public void setData(PieData data) {
        this.data = data;
        if (data != null && data.getDataSet() != null) {
            List<Integer> colors = data.getDataSet().getColors();
            int[] legendColors = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                legendColors[i] = colors.get(i);
            }
            legend.setColors(legendColors);
        }
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateY(int durationMillis) {
        animatePhase(durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(Math.max(durationMillisX, durationMillisY));
    }

    private void animatePhase(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (data != null && data.getDataSet() != null && data.getDataSet().getYValueSum() > 0) {
            PieDataSet set = data.getDataSet();
            float sum = set.getYValueSum();
            float start = 270f;
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    data.getValueTextSize(), getResources().getDisplayMetrics()));
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f * phase;
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, start + set.getSliceSpace() / 2f,
                        Math.max(0f, sweep - set.getSliceSpace()), true, slicePaint);
                if (data.getValueFormatter() != null && sweep > 0) {
                    double angle = Math.toRadians(start + sweep / 2f);
                    float tx = (float) (cx + radius * 0.6f * Math.cos(angle));
                    float ty = (float) (cy + radius * 0.6f * Math.sin(angle));
                    canvas.drawText(data.getValueFormatter().getFormattedValue(entries.get(i).getVal()), tx, ty, textPaint);
                }
                start += sweep;
            }
        }
        if (centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            canvas.drawText(centerText, cx, cy, textPaint);
        }
    }
}
