/*
 * Chooses an ImageLoader implementation from a type name: Glide for "glide" and Fresco for
 * "fresco". Each call to create builds a new, stateless loader. The Fresco loader stores its
 * placeholder and failure images on the view's hierarchy, while the Glide loader sets them on each
 * request.
 */
package com.veldavio.common.image.loader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 按类型创建ImageLoader："glide"或"fresco"，其他类型返回null
 */
public class ImageLoaderFactory {

    public static final String TYPE_GLIDE = "glide";

    public static final String TYPE_FRESCO = "fresco";

    private ImageLoaderFactory() {
    }

    /**
     * The match ignores case, so "GLIDE" also works. A null or unknown type returns null, so
     * callers must check the result.
     */
    public static ImageLoader create(String type) {
        if (TYPE_GLIDE.equalsIgnoreCase(type)) {
            return new GlideImageLoader();
        } else if (TYPE_FRESCO.equalsIgnoreCase(type)) {
            return new FrescoImageLoader();
        }
        return null;
    }

    /**
     * Glide实现，占位图/错误图为0时不设置
     */
    private static class GlideImageLoader implements ImageLoader {

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // Glide.with(context) ties the request to that context's lifecycle.
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, int placeholderId) {
            Glide.with(context).load(url).placeholder(placeholderId).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, int placeholderId, int errorId) {
            Glide.with(context).load(url).placeholder(placeholderId).error(errorId).into(imageView);
        }
    }

    /**
     * Fresco实现，ImageView必须是SimpleDraweeView
     */
    private static class FrescoImageLoader implements ImageLoader {

        /**
         * The view must be a SimpleDraweeView, or the cast throws a ClassCastException. A null url
         * is passed on as a null Uri instead of being parsed.
         */
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            ((SimpleDraweeView) imageView).setImageURI(url == null ? null : Uri.parse(url));
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, int placeholderId) {
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            // The placeholder is set on the view's hierarchy, not on this request. It therefore
            // stays in place for later calls on the same view that do not set a placeholder.
            draweeView.getHierarchy().setPlaceholderImage(placeholderId);
            loadImage(context, url, imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, int placeholderId, int errorId) {
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            // The placeholder and failure image are both set before loading starts, so they apply
            // to this load.
            hierarchy.setPlaceholderImage(placeholderId);
            hierarchy.setFailureImage(errorId);
            loadImage(context, url, imageView);
        }
    }
}
