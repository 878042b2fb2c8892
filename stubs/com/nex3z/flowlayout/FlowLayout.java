/*
 * onMeasure places visible children into rows and records each child's row, or -1 for gone or over
 * maxRows, and onLayout reuses those rows, so layout depends on the last measure.
 */
package com.nex3z.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for nex3z FlowLayout (com.nex3z:flow-layout 1.x): lays its children out left to
 * right, wrapping to a new row when a row is full, with childSpacing between children and between rows;
 * children past maxRows rows are not shown.
 */
public class FlowLayout extends ViewGroup {

    private int childSpacing = 0;
    private int maxRows = Integer.MAX_VALUE;
    private final List<Integer> rowOfChild = new ArrayList<>();

    /**
     * XML attributes are not read, unlike nex3z FlowLayout, which takes its spacing and row limit
     * from them.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildSpacing(int childSpacing) {
        this.childSpacing = childSpacing;
        requestLayout();
    }

    /**
     * Rows use childSpacing here, where nex3z FlowLayout has its own row spacing setting.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        rowOfChild.clear();
        int row = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int totalHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                rowOfChild.add(-1);
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (rowWidth > 0 && rowWidth + childSpacing + w > available) {
                totalHeight += rowHeight;
                maxWidth = Math.max(maxWidth, rowWidth);
                row++;
                rowWidth = 0;
                rowHeight = 0;
            }
            if (row >= maxRows) {
                rowOfChild.add(-1);
                continue;
            }
            if (row > 0 && rowWidth == 0) {
                totalHeight += childSpacing;
            }
            rowWidth += (rowWidth > 0 ? childSpacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
            rowOfChild.add(row);
        }
        totalHeight += rowHeight;
        maxWidth = Math.max(maxWidth, rowWidth);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(maxWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int currentRow = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i < rowOfChild.size() ? rowOfChild.get(i) : -1;
            if (row < 0) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            if (row != currentRow) {
                y += rowHeight + childSpacing;
                x = getPaddingLeft();
                rowHeight = 0;
                currentRow = row;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x, y, x + w, y + h);
            x += w + childSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
