package com.veldavio.chain.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView列表项的分隔线
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    // 系统提供的内置Drawable的format数组
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    // 方向标识
    private int orientation;

    // Divider分隔线
    private Drawable divider;

    // 分隔线大小
    private int dividerHeight = 2;

    // 分隔线画笔
    private Paint paint;

    /**
     * 默认分隔线：高度为2px
     *
     * @param context
     * @param orientation 列表方向
     *                    如果不是水平或者垂直就抛出异常
     */
    public DividerItemDecoration(Context context, int orientation) {
        // 如果设置的不是水平也不是垂直，就会抛出异常
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            // Only 0 and 1 are accepted. In onDraw, 1 (a vertical list) selects drawVertical and 0
            // selects drawHorizontal.
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // 读取主题中的listDivider
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // 从0开始，我们拿系统自带的一个切割线
        divider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read. The theme's listDivider
        // drawable may be null if the theme sets none.
        a.recycle();
    }

    /**
     * 自定义Drawable分隔线
     *
     * @param context
     * @param orientation       列表方向
     * @param dividerResourceId 自定义的Drawable资源ID
     */
    public DividerItemDecoration(Context context, int orientation, int dividerResourceId) {
        this(context, orientation);
        // The custom drawable replaces the theme one, and its intrinsic height becomes the line
        // thickness. A drawable with no intrinsic size (a plain color) reports -1 and keeps the
        // default.
        divider = ContextCompat.getDrawable(context, dividerResourceId);
        // 重新计算dividerHeight
        dividerHeight = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : dividerHeight;
    }

    /**
     * 自定义分隔线高度和颜色
     *
     * @param context
     * @param orientation  列表方向
     * @param height       自定义分隔线的高度
     * @param dividerColor 自定义分隔线的颜色
     */
    public DividerItemDecoration(Context context, int orientation, int height, int dividerColor) {
        this(context, orientation);
        dividerHeight = height;
        // The chained constructor still keeps the theme drawable, so both are painted, with this
        // filled rectangle drawn on top.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 计算item的偏移量
     *
     * @param outRect item的偏移量
     * @param view    RecyclerView的item
     * @param parent  RecyclerView
     * @param state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved only below each item, dividerHeight pixels, whichever orientation was
        // chosen.
        outRect.set(0, 0, 0, dividerHeight);
    }

    /**
     * ItemDecoration.onDraw paints beneath the item views, so lines show only in the room
     * getItemOffsets leaves or through transparent items.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 区分列表方向
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制垂直方向的线条
     *
     * @param c
     * @param parent
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Each line spans the list's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // 分隔线的绘制是在所有的child view绘制完毕之后，所以我们需要遍历所有的child view，
        // 计算每一个child view下面分隔线的位置，然后进行绘制。
        for (int i = 0; i < childCount; i++) {
            // Only attached children are visited, so lines are drawn for visible items, the last
            // one included.
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 计算分隔线的上下左右下标
            final int top = child.getBottom() + params.bottomMargin;
            // Example: a child with bottom 300, bottomMargin 8 and dividerHeight 2 gets a line
            // from y 308 to y 310.
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 绘制水平方向的线条
     *
     * @param c
     * @param parent
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // This mirrors drawVertical on the x axis. The line starts after the child's right
            // margin, is dividerHeight wide and spans the padded height.
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
