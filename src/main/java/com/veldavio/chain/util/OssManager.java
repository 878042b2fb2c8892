/*
 * Manages a shared object-storage client built from temporary STS credentials, and runs uploads
 * and a ranged download through it. Credentials are fetched over HTTP, stored in a private
 * preferences file with the time they were saved, and reused for 30 minutes. Each fresh set of
 * credentials rebuilds the static client. Upload calls check connectivity and then queue a task on
 * one single-thread executor. Each task calls refreshToken before issuing its request, so token
 * fetching runs off the caller's thread. The preferences, client and executor are static and set
 * up once when the class loads.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.base.constants.AppPaths;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ServerException;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * OSS实用类，用于异步存储或读取文件
 */
public class OssManager {

	private static final String TOKEN_PREF_NAME = "OSS_TOKEN";

	private static final String KEY_UPDATE_TIME = "upateTime";
	private static final String KEY_ACCESS_KEY = "accessKey";
	private static final String KEY_ACCESS_SECRET = "accessSecret";
	private static final String KEY_SECURITY_TOKEN = "accessSecretToken";

	/**
	 * Credentials older than 30 minutes (1,800,000 ms) count as expired. A missing save time reads
	 * as 0, so the first check after install always finds them expired.
	 */
	private static final long TOKEN_EXPIRE_MS = 30 * 60 * 1000;
	private static final String emptyString = "";

	/**
	 * Null only if opening the preferences failed; the credential getters then return null.
	 */
	private static SharedPreferences prefs;

	/**
	 * Stays null until credentials are available, either from preferences at class load or from
	 * refreshToken, so getClient can return null.
	 */
	private static OSS ossClient;
	private static Context appContext;

	private static String tokenUrl = "http://api.example/v1/oss/sts/token";
	private static ExecutorService executor;

	static {
		// Runs once on first use of the class, so ChainApplication.getInstance() must already
		// return the application.
		initOss(ChainApplication.getInstance());
	}

	private static void initOss(Context context) {
		Log.e(emptyString, "init()...");
		appContext = context;
		executor = Executors.newSingleThreadExecutor();

		initPrefs(context);
		if (prefs == null) {
			// 初始化sharefPrefs失败
			return;
		}

		String accessKeyId = getAccessKey();
		String accessKeySecret = getAccessSecret();
		String securityToken = getSecurityToken();
		// Builds the client from stored credentials without checking their age. refreshToken
		// replaces it later if the stored time shows they have expired.
		if (!StringUtils.isEmpty(accessKeyId) && !StringUtils.isEmpty(accessKeySecret) && !StringUtils.isEmpty(securityToken)) {
			// token exist
			Log.e(emptyString, "Oss token is exist. init oss client...");

			createClient(accessKeyId, accessKeySecret, securityToken);
		}
	}

	private static void initPrefs(Context context) {
		prefs = context.getSharedPreferences(TOKEN_PREF_NAME, Context.MODE_PRIVATE);
	}

	private static long getLastUpdateTime() {
		if (prefs == null) {
			// Relies on appContext, so this works only after initOss has set it.
			initPrefs(appContext);
		}
		return prefs.getLong(KEY_UPDATE_TIME, 0);
	}

	private static String getAccessKey() {
		return prefs == null ? null : prefs.getString(KEY_ACCESS_KEY, null);
	}

	private static String getAccessSecret() {
		return prefs == null ? null : prefs.getString(KEY_ACCESS_SECRET, null);
	}

	private static String getSecurityToken() {
		return prefs == null ? null : prefs.getString(KEY_SECURITY_TOKEN, null);
	}

	private static void saveToken(String accessKey, String accessSecret, String securityToken, long updateTime) {
		if (prefs == null) {
			// 初始化sharefPrefs失败
			return;
		}

		// All four values go through one editor and are saved with apply, which writes to disk
		// asynchronously, but later reads in this process see the new values at once.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_UPDATE_TIME, updateTime);
		editor.putString(KEY_ACCESS_KEY, accessKey);
		editor.putString(KEY_ACCESS_SECRET, accessSecret);
		editor.putString(KEY_SECURITY_TOKEN, securityToken);
		editor.apply();
	}

	private static boolean isTokenExpired() {
		return System.currentTimeMillis() - getLastUpdateTime() >= TOKEN_EXPIRE_MS;
	}

	public static OSS getClient() {
		return ossClient;
	}

	// 连接服务端刷新token
	private static void refreshToken() throws ServerException {
		// Expired credentials are fetched and stored. Otherwise the stored ones are kept, and a
		// client is built from them only if none exists yet.
		if (isTokenExpired()) {
			// token 过期要重新获取
			try {
				Log.e(emptyString, "Oss token is expired, start to get new token...");

				String result = HttpClient.get(tokenUrl);
				Log.e(emptyString, "oss token get result received");

				// Expects a body whose resultData object holds securityToken, accessKeyId and
				// accessKeySecret. A missing key makes getString throw, which lands in the catch
				// below.
				JSONObject json = new JSONObject(result);
				JSONObject data = json.getJSONObject("resultData");
				String securityToken = data.getString("securityToken");
				String accessKey = data.getString("accessKeyId");
				String accessSecret = data.getString("accessKeySecret");

				if (StringUtils.isEmpty(securityToken) || StringUtils.isEmpty(accessKey) || StringUtils.isEmpty(accessSecret)) {
					Log.e(emptyString, "Oss info is empty..");
					throw new ServerException(emptyString, emptyString);
				}

				createClient(accessKey, accessSecret, securityToken);
				// The current time saved here starts the next 30-minute reuse window checked by
				// isTokenExpired.
				saveToken(accessKey, accessSecret, securityToken, System.currentTimeMillis());
			} catch (Exception e) {
				Log.e(emptyString, "get oss accessToken failed. error:" + e.getMessage(), e);
				// Every failure in the fetch is logged and rethrown as a new ServerException with
				// empty texts. This includes HTTP and JSON errors and the empty-value exception
				// above, so callers cannot tell the causes apart.
				throw new ServerException(emptyString, emptyString);
			}
		} else {
			Log.e(emptyString, "Use old oss token...");

			if (ossClient == null) {
				Log.e(emptyString, "oss client is null, init oss client");

				String accessKey = getAccessKey();
				String accessSecret = getAccessSecret();
				String securityToken = getSecurityToken();
				if (StringUtils.isEmpty(accessKey) && StringUtils.isEmpty(accessSecret) && StringUtils.isEmpty(securityToken)) {
					// 无效的token，直接退出
					return;
				}

				createClient(accessKey, accessSecret, securityToken);
			}
		}
	}

	/**
	 * Each call builds a fresh client and replaces the shared one. It needs appContext, which
	 * initOss sets first.
	 */
	private static void createClient(String accessKeyId, String accessKeySecret, String securityToken) {
		String endpoint = "oss-cn-shenzhen.aliyuncs.com";
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(30 * 1000); // 连接超时
		conf.setSocketTimeout(30 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数

		ossClient = new OSSClient(appContext, endpoint, credentialProvider, conf);
	}

	/**
	 * Throws ApiException at once when offline; otherwise returns immediately. The result arrives
	 * later through callback, or a failure with all-null arguments if credentials cannot be
	 * obtained.
	 */
	public static void uploadResumable(String filePath, String objectKey, OSSCompletedCallback callback) throws ApiException {
		if (!isNetworkAvailable()) {
			throw new ApiException("网络没有连接");
		}

		ResumableUploadTask task = new ResumableUploadTask(filePath, objectKey, callback);
		executor.execute(task);
	}

	/**
	 * Same flow as uploadResumable, but the task sends a single put request.
	 */
	public static void uploadSimple(String filePath, String objectKey, OSSCompletedCallback callback) throws ApiException {
		if (!isNetworkAvailable()) {
			throw new ApiException("网络没有连接");
		}

		SimpleUploadTask task = new SimpleUploadTask(filePath, objectKey, callback);
		executor.execute(task);
	}

	public static void downloadObject(String objectKey, long checkPoint) {
		// As the upload tasks do, fetch or reuse the token first, so that the client exists.
		try {
			// Unlike the upload tasks, this runs on the caller's thread, so a token fetch blocks
			// it. A failure returns silently, with no callback.
			refreshToken();
		} catch (ServerException e) {
			return;
		}
		String bucket = emptyString;
		GetObjectRequest get = new GetObjectRequest(bucket, objectKey);
		final String downloadFilePath = AppPaths.downloadDir + objectKey + ".download";
		File downloadFile = new File(downloadFilePath);
		if (!downloadFile.exists()) {
			// 新文件
		}
		// checkPoint is the first byte requested, and -1 as the end asks for the rest of the
		// object.
		get.setRange(new Range(checkPoint, -1));
		// This get and the head request below are both asynchronous and run independently; neither
		// waits for the other.
		ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				handleSuccess(request, result);
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				handleFailure(request, clientExcepion, serviceException);
			}

			public void handleSuccess(GetObjectRequest request, GetObjectResult result) {
				// 请求成功
				InputStream inputStream = result.getObjectContent();
				Log.e(emptyString, "header:" + JsonUtils.toJson(result.getResponseHeader()));

				// The stream is drained in 2,048-byte reads and closed in finally; a read error
				// returns before the finish log.
				byte[] buffer = new byte[2048];
				try {
					while (inputStream.read(buffer) != -1) {
						// 只读取数据，不写入文件
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}

				Log.e(emptyString, "download finish");
			}

			public void handleFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
					Log.e(emptyString, "download failed. exception:" + clientExcepion.getMessage(), clientExcepion);
				}
				if (serviceException != null) {
					// 服务异常
					Log.e(emptyString, "ErrorCode" + serviceException.getErrorCode());
					Log.e(emptyString, "RequestId" + serviceException.getRequestId());
					Log.e(emptyString, "HostId" + serviceException.getHostId());
					Log.e(emptyString, "RawMessage" + serviceException.getRawMessage());
				}
			}
		});

		/* 获取Object的大小、类型等信息 */
		HeadObjectRequest head = new HeadObjectRequest(bucket, objectKey);
		// Fetches only the object's metadata and logs its size and content type.
		ossClient.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
			@Override
			public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
				handleHeadSuccess(request, result);
			}

			@Override
			public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				handleHeadFailure(request, clientExcepion, serviceException);
			}

			public void handleHeadSuccess(HeadObjectRequest request, HeadObjectResult result) {
				// 请求成功
				Log.e(emptyString, "object Size: " + result.getMetadata().getContentLength());
				Log.e(emptyString, "object Content Type: " + result.getMetadata().getContentType());
			}

			public void handleHeadFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ChainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Available only when an active network exists and reports itself connected; a null
			// ConnectivityManager also gives false.
			return networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		return false;
	}

	/**
	 * Runs on the shared single-thread executor. waitUntilFinished blocks that thread until the
	 * put completes, so the next queued task starts only after this upload ends.
	 */
	private static class SimpleUploadTask implements Runnable {
		private OSSCompletedCallback callback;
		private String filePath;
		private String objectKey;

		public SimpleUploadTask(String filePath, String objectKey, OSSCompletedCallback callback) {
			this.filePath = filePath;
			this.objectKey = objectKey;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				refreshToken();
			} catch (ServerException e) {
				// The callback gets a failure with null request and exceptions, so callers must
				// handle all-null arguments.
				callback.onFailure(null, null, null);
				return;
			}

			// The bucket name is fixed, and the SDK reads filePath only when the request runs.
			PutObjectRequest request = new PutObjectRequest("chain-product", objectKey, filePath);
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("image/jpg");

			ossClient.asyncPutObject(request, callback).waitUntilFinished();
		}
	}

	/**
	 * This task does not wait for completion, so the executor can start the next queued task while
	 * this upload is still running.
	 */
	private static class ResumableUploadTask implements Runnable {
		private OSSCompletedCallback callback;
		private String filePath;
		private String objectKey;

		public ResumableUploadTask(String filePath, String objectKey, OSSCompletedCallback callback) {
			this.filePath = filePath;
			this.objectKey = objectKey;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				refreshToken();
			} catch (ServerException e) {
				callback.onFailure(null, null, null);
				return;
			}

			ResumableUploadRequest request = new ResumableUploadRequest("chain-product", objectKey, filePath);
			// Progress is only logged at debug level; the caller's callback receives only the
			// final result.
			request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
				@Override
				public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
					onProgressUpdate(request, currentSize, totalSize);
				}

				public void onProgressUpdate(ResumableUploadRequest request, long currentSize, long totalSize) {
					Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
				}
			});
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("image/jpg");
			request.setMetadata(metadata);

			ossClient.asyncResumableUpload(request, callback);
		}
	}
}
