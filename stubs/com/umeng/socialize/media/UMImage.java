package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) UMImage: an image to share, from a resource, a URL or a bitmap.
 */
public class UMImage extends BaseMediaObject {

    /**
     * All three constructors ignore their arguments in this stub; Umeng's UMImage keeps the image
     * source.
     */
    public UMImage(Context context, int resource) {
    }

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
