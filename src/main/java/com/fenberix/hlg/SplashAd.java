/*
 * Shows a full-screen splash ad inside a container and closes it after five seconds. The
 * constructor adds an HlgAdView that fills the container. reload or reloadWithType then requests
 * an ad, and onResponse parses and binds it and queues message 0 on a static handler. When that
 * message fires, the handler calls dismiss unless the stored clicked flag is true. The context,
 * view, container and listener are static, so the most recently constructed SplashAd supplies them
 * to dismiss, removeView and the handler.
 */
package com.fenberix.hlg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.http.HttpCallback;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.protocols.bd.AdData;
import com.fenberix.hlg.utils.ResponseParser;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.PrefUtils;
import com.fenberix.hlg.view.HlgAdView;

/**
 * 广告SDK 广告类
 */
@SuppressWarnings("deprecation")
public class SplashAd implements HttpCallback {
	private static final String TAG = SplashAd.class.getSimpleName();

	private static Context appContext;
	private static HlgAdView adView;
	private static int displayCount;
	private static ViewGroup container;
	private static MobShowListener listener;

	@SuppressWarnings("unused")
	private static long timeout;
	private String posId;
	private static int requestType = 1;

	/**
	 * Remembers the type last requested so that onResponse binds with the same type.
	 */
	private int adType = 1;

	/**
	 * 
	 * @param appContext
	 *            上下文
	 * @param container
	 *            视图容器：展现的时候，需要显示的view(广告视图)
	 * @param listener
	 *            回调通知
	 * @param posId
	 *            广告位ID
	 */

	private SplashAd(Context appContext, ViewGroup container,
			MobShowListener listener, String posId, boolean isUaeSplashAd) {
		super();
		try {
			// A null listener leaves whatever static listener an earlier splash stored.
			if (null != listener) {
				this.listener = listener;
			}

			// Returning here skips view creation, so container, posId and adView keep their
			// earlier static values or stay unset.
			if (TextUtils.isEmpty(posId)) {
				this.listener.onHlgFailed("输入正确的广告位类型");
				return;
			}
			this.container = container;
			this.posId = posId;
			this.appContext = appContext;

			adView = new HlgAdView(appContext, listener, true);
			adView.setId(0);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			container.addView(adView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SplashAd(Context appContext, ViewGroup container,
			MobShowListener listener, String posId) {
		this(appContext, container, listener, posId, true);
	}

	public static void dismiss() {
		// The listener is notified before the view is removed; with no stored container or view,
		// only the notification happens.
		if (null != listener) {
			listener.onHlgDismissed();
		}
		if (null != container && adView != null) {
			container.removeView(adView);
		}
	}

	public static void removeView() {
		// 已移除的开屏不再由定时器关闭
		handler.removeMessages(0);
		if (null != container && adView != null) {
			container.removeView(adView);
		}
	}
	
	public void reloadWithType(final int type) {
		this.adType = type;
		MobsHttpApi.requestMobs(appContext, posId, SplashAd.this, type);
	}

	public void reload() {
		this.adType = 1;
		MobsHttpApi.requestMobs(appContext, posId, SplashAd.this, adType);
	}

	/**
	 * Created when the class initializes, so it runs on the looper of the thread that first loads
	 * SplashAd. Message 0 is the only one handled.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean isClicked = PrefUtils
					.getBoolean(appContext, FenberixMobConstants.SPALSH_URL_IS_CLICKED,
							false);
			Logger.log(TAG, "isUrlClicked:" + isClicked);
			switch (msg.what) {
			case 0:
				// When the ad was clicked, the splash is left on screen, and closing it falls to
				// dismiss or removeView.
				if (isClicked) {

				} else {
					SplashAd.dismiss();
				}
				break;
			}
		};
	};

	@Override
	public void onResponse(int status, String response) {
		if (status != 0) {
			if (null != listener) {
				listener.onHlgFailed("广告加载网络返回异常");
			}
			return;
		}
		try {
			AdResponse ar = ResponseParser.parse(
					appContext, response);
			AdData hlg = ar.getAdData();

			if (null != hlg) {
				if (null != listener) {
					listener.onHlgReady();
				}
				// Reset before binding, so a click on an earlier splash cannot keep this one open
				// past its five seconds.
				PrefUtils.putBoolean(appContext,
						FenberixMobConstants.SPALSH_URL_IS_CLICKED, false);
				adView.bind(ar, this.adType);

				// 默认启动页展示5秒，5秒后执行SplashAd.dismiss()
				handler.removeMessages(0);
				// Removing first keeps a single timer, so a second successful response restarts
				// the five-second count.
				handler.sendEmptyMessageDelayed(0,
						5000L);
			} else if (null != listener) {
				listener.onHlgFailed("广告加载失败：hlg=null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing or bind throws, no dismiss timer is queued for this response.
			if (null != listener) {
				listener.onHlgFailed("广告加载异常");
			}
		}

	}
}
