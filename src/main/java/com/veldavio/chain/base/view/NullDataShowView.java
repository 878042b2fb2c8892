/*
 * Empty-state view: a LinearLayout that inflates null_data_show into itself and, through setData,
 * fills an image, a message and an optional action button.
 */
package com.veldavio.chain.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.chain.R;

/**
 * 数据为空时 界面显示
 */

public class NullDataShowView extends LinearLayout {

    private ImageView imageView;

    private TextView contentView;

    private TextView actionView;

    public NullDataShowView(Context context) {
        // Every constructor leads to the three-argument one, which inflates the layout into this
        // view and caches its three child views.
        this(context, null, 0);
    }

    public NullDataShowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NullDataShowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.null_data_show, this);
        imageView = view.findViewById(R.id.ivImage);
        contentView = view.findViewById(R.id.tvContent);
        actionView = view.findViewById(R.id.tvAdd);
    }

    /**
     * @param imgRes         需要展示的图片资源
     * @param content        展示内容文案
     * @param actionText     操作按钮文字内容
     * @param clickListener  点击事件
     */
    public void setData(int imgRes, String content, String actionText, OnClickListener clickListener) {
        imageView.setImageResource(imgRes);
        contentView.setText(content);
        // The action button shows only when both the text and the listener are non-null, and an
        // empty string still counts as text; otherwise it is set to GONE so it takes no space.
        if (actionText == null || clickListener == null) {
            actionView.setVisibility(GONE);
        } else {
            actionView.setVisibility(VISIBLE);
            actionView.setText(actionText);
            actionView.setOnClickListener(clickListener);
        }
    }

}
