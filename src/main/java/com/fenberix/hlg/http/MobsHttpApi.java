/*
 * Sends encrypted JSON to a fixed ad server and fires a plain GET at an ad's win-notice URL. The
 * server calls are ad requests sized to the screen, a device-info upload and event reports. All
 * calls share one static AsyncHttpClient, and each method resets its retry, timeout and connection
 * settings before sending, so whatever one call sets stays in force for later calls. The
 * ad-request entry points work out a width and height and then call postMobsRequest, which
 * decrypts the reply and passes it to the HttpCallback with code 0 for success, 1 for an HTTP
 * failure and -1 for an exception. Each report method fills a MobsReport with an action string and
 * sends it through uploadReport.
 */
package com.fenberix.hlg.http;

import android.content.Context;
import android.content.res.Configuration;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.libs.SdkManager;
import com.fenberix.hlg.protocols.DeviceInfo;
import com.fenberix.hlg.protocols.MobsReport;
import com.fenberix.hlg.protocols.bd.AdInfo;
import com.fenberix.hlg.utils.CryptoUtil;
import com.fenberix.hlg.utils.FileUtils;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.ResponseParser;
import com.fenberix.hlg.utils.ScreenUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class MobsHttpApi {

	private static final String TAG = MobsHttpApi.class.getSimpleName();
	/**
	 * One client serves every request, so a setter called here changes the settings for all
	 * callers, not just the current one.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	

	private static int requestMode = 1;

	private static int requestCount = 0;
	
	private static int lastErrorCode = -1;
	// 设备信息
	private static DeviceInfo deviceInfo;
	
	/**
	 * The class lock covers only configuring the client and queuing the post. The response arrives
	 * later in the handler callbacks, outside the lock.
	 */
	private static void postMobsRequest(final Context context, final String mobsType, final HttpCallback loaderCallback, int width,
			int height, final int retries) {
		synchronized (MobsHttpApi.class) {
			try {
				httpClient.setMaxConnections(40);
				// In this client the second argument is the pause between retries, not a timeout.
				// The connect and socket timeout is set to 25 s on the next line.
				httpClient.setMaxRetriesAndTimeout(3, 15000);
				httpClient.setTimeout(25000);
				// SdkManager is initialised on every request, before buildRequest, which reads
				// from it.
				SdkManager.getInstance().init(context,FenberixMobConstants.APPID);

				// The retry count goes into the request body so the server can see it. This method
				// does not resend anything itself.
				String json = ResponseParser.toJson(SdkManager.getInstance().buildRequest(mobsType, width, height, retries));
				// This logs the plaintext, because the next step replaces json with ciphertext.
				Logger.debug(TAG, "url = " + getRequestUrl() + " json =" + json);
				
				// The body is sent encrypted even though the declared content type is
				// application/json.
				json = CryptoUtil.encrypt(json);
				
				StringEntity entity = new StringEntity(json, "utf-8");

				httpClient.post(context, getRequestUrl(), entity, "application/json",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									// If decryption throws, a 2xx reply is reported to the
									// callback as -1 with the exception message.
									String desContent = CryptoUtil.decrypt(content);
									Logger.debug(TAG, "getMobs-success-response:statusCode--" + statusCode + ",contet--" + desContent);
									loaderCallback.onResponse(0, desContent);
								} catch (Exception e) {
									e.printStackTrace();
									loaderCallback.onResponse(-1, e.getMessage());
								}
								
							}

							@Override
							public void onFailure(int statusCode, Throwable error, String content) {
								try {
									// The failure body is decrypted only for logging. The callback
									// receives just the error's message with code 1.
									if (content != null) {
										String desContent = CryptoUtil.decrypt(content);
										Logger.debug(TAG, "getMobs-failure-response:"+ "statusCode--" + statusCode + ",contet--" + desContent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								loaderCallback.onResponse(1, error.getLocalizedMessage());
								
								Logger.debug(TAG, "---" + error.toString());
								error.printStackTrace();
							}
						});
			} catch (Exception e) {
				// Exceptions thrown while building or queuing the request reach the callback
				// synchronously, on the caller's thread, with code -1.
				loaderCallback.onResponse(-1, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传设备信息
	 */
	public static void uploadAuthInfo(final Context context) {

		try {
			// The static deviceInfo is replaced on every upload.
			deviceInfo = DeviceInfo.create(context);
			// No setTimeout call is made here, so the timeout left by the previous request on the
			// shared client still applies.
			httpClient.setMaxConnections(40);
			httpClient.setMaxRetriesAndTimeout(3, 15000);
			String json = ResponseParser.toJson(deviceInfo) ;
			Logger.info(TAG, json);
			
			json = CryptoUtil.encrypt(json);
		
			StringEntity entity = new StringEntity(json, "utf-8");
			
			httpClient.post(context, getAuthUrl(), entity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								// The decrypted reply is only logged and no callback is invoked.
								// If decryption fails, the raw content is logged instead.
								content = CryptoUtil.decrypt(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Logger.info(TAG, "uploadInfo-onsuccess:statusCode--" + statusCode + ",contet--" + content);
						}

						@Override
						public void onFailure(int statusCode, Throwable error, String content) {
							try {
								// The content may be null or not ciphertext. Either way the
								// exception is caught and the original value is logged.
								content = CryptoUtil.decrypt(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onFailure(statusCode, error, content);
							Logger.info(TAG, "uploadInfo-onfailure:statusCode--" + statusCode + ",contet--" + content);
						}
					});
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private static String getRequestUrl() {

		return "http://ads.example:9011/get";
	}

	private static String getReportUrl() {

		return "http://ads.example:9011/report";
	}

	private static String getAuthUrl() {
		return "http://ads.example:9011/auth";
	}

	
	/**
	 * Each report method builds the same MobsReport and differs only in its action string. The
	 * CLICK, SHOW, DOWNLOAD, INSTALL, UNINSTALL and SHOW2 actions all go through uploadReport.
	 */
	public static void reportClick(Context context, String mobs_id, String requestId, int retries) {
		MobsReport mr = new MobsReport();
		mr.setMobsId(mobs_id);
		mr.setRequestId(requestId);
		mr.setAction("CLICK");
		uploadReport(context, mr, retries);
	}

	public static void reportShow(Context context, String mobs_id, String requestId, int retries) {
		MobsReport mr = new MobsReport();
		mr.setMobsId(mobs_id);
		mr.setRequestId(requestId);
		mr.setAction("SHOW");
		uploadReport(context, mr, retries);
	}

	public static void reportDownload(Context context, String mobs_id, String requestId, int retries) {
		MobsReport mr = new MobsReport();
		mr.setMobsId(mobs_id);
		mr.setRequestId(requestId);
		mr.setAction("DOWNLOAD");
		uploadReport(context, mr, retries);
	}

	public static void reportInstall(Context context, String mobs_id, String requestId, int retries) {
		MobsReport mr = new MobsReport();
		mr.setMobsId(mobs_id);
		mr.setRequestId(requestId);
		mr.setAction("INSTALL");
		uploadReport(context, mr, retries);
	}

	public static void reportUninstall(Context context, String mobs_id, String requestId, int retries) {
		MobsReport mr = new MobsReport();
		mr.setMobsId(mobs_id);
		mr.setRequestId(requestId);
		mr.setAction("UNINSTALL");
		uploadReport(context, mr, retries);
	}

	/**
	 * SHOW2 is also sent by DownloadUtil's delayed install check.
	 */
	public static void reportShow2(Context context, String mobs_id, String requestId, int retries) {
		MobsReport mr = new MobsReport();
		mr.setMobsId(mobs_id);
		mr.setRequestId(requestId);
		mr.setAction("SHOW2");
		uploadReport(context, mr, retries);
	}

	
	

	/**
	 * 上传统计数据
	 * 
	 * @param context
	 * @param mr
	 *            统计数据
	 * @param retries
	 *            重试次数
	 */
	private static void uploadReport(final Context context, final MobsReport mr, final int retries) {
		// A null report is ignored without any log entry.
		if (mr == null)
			return;
		synchronized (MobsHttpApi.class) {
			try {
				
				mr.setRetries(retries);
				// Five retries with a 30 s pause stay set on the shared client until another
				// method resets them.
				httpClient.setMaxRetriesAndTimeout(5, 30000);
				String json = ResponseParser.toJson(mr);
				Logger.debug(TAG, "uploadMobsReport--" + "json = " + json);

				json = CryptoUtil.encrypt(json);
				
				StringEntity entity = new StringEntity(json, "utf-8");
				httpClient.post(context, getReportUrl(), entity, "application/json",
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								Logger.debug(
										TAG,
										"upload-success-response:" + "statusCode--" + statusCode + ",contet--"
												+ content);

							}

							@Override
							public void onFailure(int statusCode, Throwable error, String content) {

								super.onFailure(statusCode, error, content);
								Logger.debug(
										TAG,
										"upload-success-response:" + "statusCode--" + statusCode + ",contet--"
												+ content);
								//统计失败不重传
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	
	private static void noop() { }
	
	/**
	 * Requests an ad sized to the full screen width and height.
	 */
	public static void requestMobs(Context context, String mobType,
			HttpCallback callback, int retries) {
		int width = ScreenUtils.getScreenWidth(context);
		int height = ScreenUtils.getScreenHeight(context);
		postMobsRequest(context, mobType, callback, width, height, retries);
	}
	
	/**
	 * Returns half the screen height in portrait and four fifths of it otherwise. For example,
	 * 1920 in portrait gives 960, and 1080 in landscape gives 1080*4/5 = 864. Multiplying before
	 * dividing keeps 4/5 from truncating to 0 in integer maths.
	 */
	private static int computeAdHeight(Context activity) {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ScreenUtils.getScreenHeight(activity) / 2;
		} else {
			return ScreenUtils.getScreenHeight(activity) * 4 / 5;
		}
	}
	
	public static void requestMobsHalf(Context context, String mobType, HttpCallback callback, int retries) {
		int width = ScreenUtils.getScreenWidth(context);
		// The height is one ninth of the screen, by integer division (1920/9 = 213), the same size
		// that requestMobsCompact uses.
		int height = ScreenUtils.getScreenHeight(context) / 9;
		postMobsRequest(context, mobType, callback, width, height, retries);
	}

	public static void requestMobsCompact(Context context, String mobType,
			HttpCallback callback, int retries) {
		int width = ScreenUtils.getScreenWidth(context);
		int height = ScreenUtils.getScreenHeight(context) / 9;
		postMobsRequest(context, mobType, callback, width, height, retries);
	}
	
	/**
	 * The height depends on orientation through computeAdHeight, while the width is always the
	 * full screen width.
	 */
	public static void requestMobsAdaptive(Context context, String mobType,
			HttpCallback callback, int retries) {
		int width = ScreenUtils.getScreenWidth(context);
		int height = computeAdHeight(context);
		postMobsRequest(context, mobType, callback, width, height , retries);
	}
	
	/**
	 * 提交曝光通知，失败时重试一次并记录错误日志
	 * 
	 * @param context
	 * @param meta
	 */
	public static void showWinNotice(final Context context, final AdInfo meta) {
	  		// When meta or its win-notice URL is null, the method logs and returns without making
	  		// any request.
	  		synchronized (MobsHttpApi.class) {
			if (meta == null) {
				Logger.info(TAG, "曝光meta=null");
				return;
			}
			
			final String winNoticeUrl = meta.getWinNoticeUrl();
			
			if (winNoticeUrl == null) {
				Logger.info(TAG, "曝光win_notice_url=null");
				return;
			}
			long curtime = System.currentTimeMillis();
			// The timestamp is taken when the call is made, so failure log lines show the time of
			// the request, not the time of the failure.
			final String dateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm ").format(new Date(curtime));
			try {
				// These calls run in order, so 3 retries with a 15 s pause and a 15 s timeout are
				// the values in effect for this GET.
				httpClient.setMaxRetriesAndTimeout(5, 30000);
				httpClient.setMaxConnections(40);
				httpClient.setMaxRetriesAndTimeout(3, 15000);
				httpClient.setTimeout(15000);
				
				// 提交曝光
				httpClient.get(context,winNoticeUrl, new FileAsyncHttpResponseHandler(new File(context.getFilesDir() + "/win.tif")) {
					// The flag belongs to this handler, so a failure triggers exactly one extra
					// GET. The retry's handler overrides nothing, so a failure of the retry
					// neither retries again nor writes a log entry.
					private boolean winRetryPending = true;

					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
					
						super.onSuccess(statusCode, headers, file);
						Logger.info(TAG, "曝光成功:" + statusCode);
					}
					
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						Logger.info(TAG, "曝光失败:" + statusCode);
						if (winRetryPending) {
							httpClient.get(context, winNoticeUrl, new FileAsyncHttpResponseHandler(new File(context.getFilesDir() + "/win.tif")) {
								});
							winRetryPending = false;
						}

						// The failure is recorded in win_error_log whether or not the retry was
						// just queued.
						FileUtils.writeLog("win_error_log", "出现失败:" + dateStr + " statusCode:" + statusCode
								+ "--" + meta.getWinNoticeUrl() + "--" + meta.getDetail());		
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
		
				Logger.info(TAG, "曝光异常:");
				// Exceptions thrown while queuing the GET are logged here, and no retry is
				// attempted.
				FileUtils.writeLog("win_error_log", "出现异常:" + dateStr + meta.getWinNoticeUrl() + "--" + meta.getDetail() 
						+ e.getMessage());
			}
 		} 
	}

}
