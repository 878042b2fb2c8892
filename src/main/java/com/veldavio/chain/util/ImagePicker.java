/*
 * Two calls make up a pick: pick() opens the system gallery, and the host's forwarded
 * onActivityResult passes the chosen Uri to saveScaled. saveScaled decodes the image twice, bounds
 * first and then sampled, crops the centered width:height region, scales it within
 * maxWidth×maxHeight and writes a JPEG to cacheDir. The file Uri reaches the callback, and
 * IOExceptions are only logged.
 */
package com.veldavio.chain.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.veldavio.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从相册选一张图片，按setWidth:setHeight的宽高比居中裁剪、缩小到不超过最大宽高，
 * 存为缓存目录下的JPEG文件后把文件Uri交给UriCallback。
 * 宿主Activity须把onActivityResult转给本类。
 */
public class ImagePicker {

	private static final String TAG = "ImagePicker";

	public static final int REQUEST_PICK_IMAGE = 0x1101;

	private Activity activity;
	private String cacheDir;
	private UriCallback callback;

	/** 宽高比，0表示不裁剪 */
	private int width;
	private int height;
	private int maxWidth = 1080;
	private int maxHeight = 1920;

	private ImagePicker(Builder builder) {
		this.activity = builder.activity;
		this.cacheDir = builder.cacheDir;
		this.callback = builder.callback;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * 打开系统相册
	 */
	public void pick() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, cancellation and results without a data Uri return without calling
		// the callback.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK
				|| data == null || data.getData() == null) {
			return;
		}
		try {
			callback.onUriReceived(Uri.fromFile(saveScaled(data.getData())));
		} catch (IOException e) {
			Log.e(TAG, "save picked image failed", e);
		}
	}

	private File saveScaled(Uri source) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = activity.getContentResolver().openInputStream(source);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}
		// Only dimensions were read, so non-positive values mean the content could not be decoded
		// as an image.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("not an image: " + source);
		}

		// 裁剪区域：按宽高比取原图中间最大的一块
		int cropWidth = bounds.outWidth;
		int cropHeight = bounds.outHeight;
		if (width > 0 && height > 0) {
			// Compares aspect ratios by cross-multiplying in long to avoid overflow and float
			// error; a 4000x3000 source with ratio 1:1 is wider, so cropWidth becomes 3000.
			if ((long) bounds.outWidth * height > (long) bounds.outHeight * width) {
				cropWidth = (int) ((long) bounds.outHeight * width / height);
			} else {
				cropHeight = (int) ((long) bounds.outWidth * height / width);
			}
		}
		int sampleSize = 1;
		// Doubles the sample size while halving again would still leave either side at or above
		// its limit; a 3000x3000 crop with 1080x1920 limits stops at 2.
		while (cropWidth / (sampleSize * 2) >= maxWidth || cropHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = activity.getContentResolver().openInputStream(source);
		Bitmap decoded;
		try {
			decoded = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (decoded == null) {
			throw new IOException("decode failed: " + source);
		}

		// Maps source coordinates onto the sampled bitmap: a 4000-wide source decoded at sample
		// size 2 is 2000 wide, giving ratio 0.5, so the crop starts at left 250 and spans 1500
		// pixels.
		float ratio = decoded.getWidth() / (float) bounds.outWidth;
		int left = (int) ((bounds.outWidth - cropWidth) / 2 * ratio);
		int top = (int) ((bounds.outHeight - cropHeight) / 2 * ratio);
		// Right and bottom are clamped to the decoded size because rounding can push the scaled
		// crop past the bitmap edge.
		Rect crop = new Rect(left, top,
				Math.min(decoded.getWidth(), left + (int) (cropWidth * ratio)),
				Math.min(decoded.getHeight(), top + (int) (cropHeight * ratio)));
		// Never upscales; a 1500x1500 crop with 1080x1920 limits gets scale 0.72 and becomes
		// 1080x1080.
		float scale = Math.min(1f, Math.min(maxWidth / (float) crop.width(), maxHeight / (float) crop.height()));
		Bitmap cropped = Bitmap.createBitmap(decoded, crop.left, crop.top, crop.width(), crop.height());
		Bitmap result = scale < 1f
				? Bitmap.createScaledBitmap(cropped, Math.max(1, (int) (crop.width() * scale)), Math.max(1, (int) (crop.height() * scale)), true)
				: cropped;

		// The timestamp keeps successive picks apart, and a null path from saveBitmap becomes an
		// IOException.
		String path = FileUtils.saveBitmap(result, cacheDir, "pick_" + System.currentTimeMillis() + ".jpg");
		if (path == null) {
			throw new IOException("save failed: " + source);
		}
		return new File(path);
	}

	public static class Builder {

		private Activity activity;
		private String cacheDir;
		private UriCallback callback;

		public Builder setActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		public Builder setCacheDir(String cacheDir) {
			this.cacheDir = cacheDir;
			return this;
		}

		public Builder setCallback(UriCallback callback) {
			this.callback = callback;
			return this;
		}

		public ImagePicker build() {
			return new ImagePicker(this);
		}
	}
}
