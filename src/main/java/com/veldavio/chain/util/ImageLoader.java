/*
 * Fetches and decodes an image through Fresco's image pipeline and passes the resulting Bitmap, or
 * a failure, to an ImageCallback. A null uri does nothing, and no callback fires.
 */
package com.veldavio.chain.util;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.veldavio.chain.ChainApplication;

import java.util.concurrent.Executor;

public class ImageLoader {

    public static void loadImage(String uri, final ImageCallback callback){

        if(uri != null){
            ImageRequest imageRequest = ImageRequest.fromUri(uri);
            // The application instance is passed as the caller context for this request.
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,ChainApplication.getInstance());

            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    callback.onSuccess(bitmap);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    callback.onFailure();
                }
            }, new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            });
        }

    }

    /**
     * Receives the outcome of a loadImage call that was started.
     */
    public interface ImageCallback{
        public void onSuccess(Bitmap bitmap);

        public void onFailure();
    }

}
