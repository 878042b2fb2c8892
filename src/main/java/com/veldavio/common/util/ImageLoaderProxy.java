/*
 * Forwards every loadImage overload to one ImageLoader held in a static field. All proxy instances
 * therefore share whichever loader the latest createLoader call built through ImageLoaderFactory.
 * createLoader must run before any load call; until then, or if the factory returned null, each
 * load throws CommonException.
 */
package com.veldavio.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.veldavio.common.exception.CommonException;
import com.veldavio.common.image.loader.ImageLoader;
import com.veldavio.common.image.loader.ImageLoaderFactory;

/**
 * 图片加载者代理
 */
public class ImageLoaderProxy implements ImageLoader {
    private static ImageLoader delegate;  // ImageLoader代理对象


    /**
     * 创建具体的ImageLoader
     *
     * @param imageLoaderType ImageLoader类型
     * @return ImageLoader对象
     */
    public static ImageLoader createLoader(String imageLoaderType) {

        // An empty or null type is rejected before the factory is asked.
        if (StringUtils.isEmpty(imageLoaderType)) {
            throw new CommonException("图片加载框架类型不能为空");
        }
        // Stores the new loader for every proxy, replacing any earlier one, and also returns it.
        return delegate = ImageLoaderFactory.create(imageLoaderType);
    }


    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (delegate == null) {
            throw new CommonException("图片加载框架类型不正确，应为glide或者fresco");
        }

        delegate.loadImage(context, url, imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView
            imageView, int placeholderId) {
        if (delegate == null) {
            throw new CommonException("图片加载框架类型不正确，应为glide或者fresco");
        }
        delegate.loadImage(context, url, imageView, placeholderId);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, int placeholderId, int errorId) {
        if (delegate == null) {
            throw new CommonException("图片加载框架类型不正确，应为glide或者fresco");
        }
        delegate.loadImage(context, url, imageView, placeholderId, errorId);
    }
}
