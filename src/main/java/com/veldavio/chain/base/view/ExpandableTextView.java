/*
 * A TextView with an end ellipsis that toggles on each click between showing at most 4 lines and
 * up to 100 lines.
 */
package com.veldavio.chain.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 展开更多
 */

public class ExpandableTextView extends TextView {

    public ExpandableTextView(Context context) {
        this(context, null, 0);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Any maxLines above 4 collapses to 4, so a view that starts at 4 lines or fewer
                // expands on its first click instead.
                if (getMaxLines() > 4) {
                    setMaxLines(4);
                    setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    setMaxLines(100);
                }
            }
        });
    }

}
