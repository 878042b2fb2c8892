/*
 * Fresco drawee view that loads its picture from a URL string, with an empty or null address
 * turned into a null URI.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 带缓存的网络图片视图(Fresco)
 */
public class ImageCacheView extends SimpleDraweeView {

    public ImageCacheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载图片地址；地址为空时只显示占位图
     */
    public void setImageSrc(String url) {
        // TextUtils.isEmpty covers both null and "", so Uri.parse never sees an empty string;
        // setImageURI receives null instead.
        setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }
}
