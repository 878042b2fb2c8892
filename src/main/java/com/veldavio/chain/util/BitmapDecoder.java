/*
 * Downloads the URL over HTTP with 10-second connect and read timeouts and decodes the body into a
 * Bitmap. The stream is closed and the connection disconnected in every case, and any IOException
 * yields null.
 */
package com.veldavio.chain.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载并解码网络图片，须在后台线程调用
 */
public class BitmapDecoder {

	/**
	 * @return 解码出的图片；下载或解码失败时为null
	 */
	public static Bitmap decodeBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream also returns null when the bytes are not a decodable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
