/*
 * Checks OssManager against whatever answers its HTTP calls. An upload has to report success
 * through its callback and leave the same bytes readable at the bucket URL. A download has to work
 * when the static client has been cleared beforehand.
 */
package com.veldavio.chain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.base.task.HttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class OssManagerTest extends AppTestBase {

    /** J10: the STS token comes from the API host, then the photo goes to the bucket. */
    @Test
    public void uploadFetchesTokenAndStoresTheObject() throws Exception {
        // The photo is a real file in the app's cache directory, because the upload is given a
        // file path to read.
        File photo = new File(ChainApplication.getInstance().getCacheDir(), "front.jpg");
        Files.write(photo.toPath(), "front side".getBytes("UTF-8"));
        // Stays null until one of the two callbacks fires, so the wait below ends on either
        // success or failure.
        final AtomicReference<String> outcome = new AtomicReference<>();
        OssManager.uploadResumable(photo.getPath(), "id/front-1.jpg", new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                outcome.set("ok");
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException client, ServiceException service) {
                // Both exceptions go into the text, so a failed assert shows the cause of the
                // failure.
                outcome.set("failed " + client + " " + service);
            }
        });
        waitFor(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());
        // The object is fetched back through the bucket's host, so matching text proves the bytes
        // were stored under the key that was given.
        assertEquals("front side", HttpClient.get("http://chain-product.oss-cn-shenzhen.aliyuncs.com/id/front-1.jpg"));
    }

    /** A download before any token was fetched fetches one first, so the client exists. */
    @Test
    public void downloadBeforeAnyTokenFetchesOne() throws Exception {
        Field client = OssManager.class.getDeclaredField("ossClient");
        client.setAccessible(true);
        // The field is static, so set(null, null) clears it for the whole JVM and the download
        // starts with no client.
        client.set(null, null);
        OssManager.downloadObject("id/front-1.jpg", 0);
        assertNotNull(OssManager.getClient());
    }
}
