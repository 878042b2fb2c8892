package com.veldavio.common.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 圆形的网络图片视图(Fresco)
 */
public class FrescoCircleImageView extends SimpleDraweeView {

    public FrescoCircleImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        asCircle();
    }

    public FrescoCircleImageView(Context context) {
        super(context);
        asCircle();
    }

    public FrescoCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        asCircle();
    }

    public FrescoCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        asCircle();
    }

    private void asCircle() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    /**
     * 加载图片地址；地址为空时只显示占位图
     */
    public void setImageSrc(String url) {
        setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }
}
