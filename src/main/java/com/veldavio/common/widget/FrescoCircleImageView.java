/*
 * Fresco image view that rounds its picture to a circle by putting circular RoundingParams on its
 * hierarchy once, at construction; loading by URL comes from ImageCacheView.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;

/**
 * 圆形的网络图片视图(Fresco)
 */
public class FrescoCircleImageView extends ImageCacheView {

    public FrescoCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
}
