/*
 * Loads a thumbnail into a SimpleDraweeView through Fresco. ResizeOptions asks Fresco to decode
 * the image at about width by height pixels instead of at full size.
 */
package com.veldavio.common.imageviewselect.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 选图列表的缩略图加载：按给定宽高解码，避免整张大图进内存
 */
public class ImageLoader {

    public static void loadImage(Uri uri, SimpleDraweeView draweeView, int width, int height) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // The view's current controller is passed as the old controller so Fresco can reuse it
        // when the same view is rebound in a list.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(request)
                .build());
    }
}
