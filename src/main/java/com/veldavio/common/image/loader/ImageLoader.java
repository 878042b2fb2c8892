/*
 * Loads an image from a URL into an ImageView, optionally with a placeholder resource and an error
 * resource; ImageLoaderFactory provides the implementations.
 */
package com.veldavio.common.image.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载接口，由具体的图片加载框架实现
 */
public interface ImageLoader {

    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, String url, ImageView imageView, int placeholderId);

    void loadImage(Context context, String url, ImageView imageView, int placeholderId, int errorId);
}
