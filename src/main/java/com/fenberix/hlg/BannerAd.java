/*
 * Shows a banner ad pinned to the bottom of a caller-supplied container and keeps it refreshing. A
 * request goes out through MobsHttpApi and the answer arrives in onResponse, which parses it,
 * binds it into a BannerView and queues a delayed MSG_REFRESH. When that message fires, the
 * handler sends the next request, which closes the loop. The orientation flag stored under
 * "banner_screen_changeed" is shared by the constructor, the handler and onResponse: if it
 * disagrees with the current orientation, the flag is updated and the loop stops instead of
 * requesting or binding. The handler and onResponse both lock on the class object, so their checks
 * and updates of that flag do not interleave.
 */
package com.fenberix.hlg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenberix.hlg.api.PushHelper;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.http.HttpCallback;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.protocols.bd.AdData;
import com.fenberix.hlg.utils.ResponseParser;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.PrefUtils;
import com.fenberix.hlg.utils.ScreenUtils;
import com.fenberix.hlg.view.BannerView;

public class BannerAd extends RelativeLayout implements HttpCallback {
	private final String TAG = BannerAd.class.getSimpleName();

	private Context context;
	private String posId;

	private ViewGroup container;
	private BannerView bannerView;
	/**
	 * Static, so it is shared by every BannerAd. reloadWithType sets it, reload resets it to 1,
	 * and onResponse reads it to pick both the bind type and the refresh delay.
	 */
	private static int requestType = 1;

	private boolean autoRefresh = true;
	private int unusedCount;
	private final static int MSG_REFRESH = 0x100;

	private MobShowListener listener;
	private Handler bannerHandler;

	private BannerAd(Context context, String posId, boolean autoRefresh,
			ViewGroup container, MobShowListener listener) {
		super(context);
		// Built with no Looper argument, so it runs on the looper of the thread that constructs
		// the banner. It re-checks orientation before requesting, so a rotation between scheduling
		// and firing ends the cycle and records the new orientation.
		bannerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				synchronized (BannerAd.class) {
					boolean isPortrait = ScreenUtils.isPortrait(context);
					if (isPortrait != PrefUtils.getBoolean(context,
							"banner_screen_changeed", true)) {
						Logger.log(TAG, "方向不一样banner");
						cancelPendingRefresh();
						PrefUtils.putBoolean(context, "banner_screen_changeed",
								isPortrait);
					} else {
						MobsHttpApi.requestMobsHalf(context, posId, BannerAd.this,
								requestType);
					}
				}
			}
		};
		this.context = context;
		this.autoRefresh = true;
		this.posId = posId;
		this.container = container;
		this.listener = listener;
		// 记下创建时的方向，首个应答不会被当作旋转
		PrefUtils.putBoolean(context, "banner_screen_changeed", ScreenUtils.isPortrait(context));
		initView();
	}

	public BannerAd(Context context, String posId, ViewGroup container,
			MobShowListener listener) {
		// 默认自动刷新
		this(context, posId, true, container, listener);

	}

	public void reloadWithType(int type) {
		requestType = type;
		// Each call replaces the BannerView in the container with a new one.
		container.removeView(bannerView);
		initView();
		// Any refresh already queued is cancelled only when this request's response succeeds in
		// onResponse.
		MobsHttpApi.requestMobsHalf(context, posId, this, type);
	}

	public void reload() {
		requestType = 1;
		MobsHttpApi.requestMobsHalf(context, posId, this, requestType);
	}

	/**
	 * 新建 BannerView，添加到父容器底部
	 */
	private void initView() {
		bannerView = new BannerView(context, this.listener, this.autoRefresh,
				this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These are FrameLayout params, so bottom gravity takes effect when the container lays out
		// children as a FrameLayout.
		params.gravity = Gravity.BOTTOM;
		container.addView(bannerView, params);
	}

	@SuppressWarnings("unused")
	private void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	@SuppressWarnings("unused")
	private void setListener(MobShowListener l) {
		this.listener = l;
	}

	public void cancelPendingRefresh() {
		if (null != bannerHandler) {
			Logger.log(TAG, "bannderHandler：" + bannerHandler.toString());
			// Removes only MSG_REFRESH entries and does nothing if none is queued, so repeated
			// calls are harmless.
			bannerHandler.removeMessages(MSG_REFRESH);
		}
	}

	@Override
	public void onResponse(int status, String response) {
		if (status != 0) {
			// The queued refresh is cancelled only when a listener is set; without one, any
			// earlier scheduled refresh stays queued.
			if (null != listener) {
				cancelPendingRefresh();
				listener.onHlgFailed("广告加载失败2:" + status);
			}
			return;
		}

		synchronized (BannerAd.class) {
			try {
				if (!PushHelper.isPushEnabled(context)) {
					Logger.log(TAG, "开关为关，关闭banner");
					// Returning here schedules no new refresh, so the cycle ends with this
					// response.
					return;
				}

				boolean isPortrait = ScreenUtils.isPortrait(context);
				boolean isChanged = PrefUtils.getBoolean(context,
						"banner_screen_changeed", true);
				// Example: the flag is stored as true while the device is in portrait, and the
				// device then rotates to landscape. The check sees false != true, so it cancels
				// the refresh, stores false and drops this response; a later response that arrives
				// in landscape passes and binds.
				if (isPortrait != isChanged) {
					Logger.log(TAG, "方向不一样banner");
					cancelPendingRefresh();
					PrefUtils.putBoolean(context,
							"banner_screen_changeed", isPortrait);
					return;
				} else {
					AdResponse ar = ResponseParser.parse(
							context, response);
					AdData hlg = ar.getAdData();

					if (null != hlg) {
						if (null != listener) {
							listener.onHlgReady();
						}
						if (null != bannerView) {
							bannerView.removeAllViews();
						}
						// 清除上次排队的刷新消息
						cancelPendingRefresh(); // 取消原定的计划
						bannerView.bind(ar, requestType);
						invalidate();
						if (PrefUtils.getBoolean(context,
								FenberixMobConstants.BANNER_CYCLE_IS_ON,
								true)) {
							Logger.log(TAG, "banner开启循环");
							// This stored flag defaults to true and is set to false right after a
							// refresh is queued. While it stays false, no further refresh is
							// scheduled, and because it lives in preferences it applies across
							// instances.
							if (PrefUtils.getBoolean(getContext(),
									"banner_handler_isover", true)) {
								Logger.log(TAG, "bannerd过程已结束");
								if (requestType == 1) {
									// For type 1 the delay comes from preferences; the default of
									// 0 falls back to 180000 ms (three minutes), and a stored
									// 60000 gives a one-minute refresh. Every other type always
									// waits three minutes.
									long interval = PrefUtils
											.getLong(context,
													"BANNER_INTERVAL_MILLS",
													0L);
									if (0 == interval) {
										bannerHandler.sendEmptyMessageDelayed(
												MSG_REFRESH,
												180000L);
									} else {
										bannerHandler.sendEmptyMessageDelayed(
												MSG_REFRESH, interval);
									}
								} else {
									bannerHandler.sendEmptyMessageDelayed(
											MSG_REFRESH,
											180000L);
								}
								PrefUtils.putBoolean(getContext(),
										"banner_handler_isover", false);
							} else {
								Logger.log(TAG, "bannerd过程未结束");
							}
						} else {
							Logger.log(TAG, "banner未开启循环");
						}
					} else {
						if (null != listener) {
							cancelPendingRefresh();
							listener.onHlgFailed("广告加载失败:hlg == null");
						}
					}
				}
			} catch (Exception e) {
				cancelPendingRefresh();
				if (null != listener) {
					// Status is always 0 here, because non-zero statuses returned earlier; the
					// exception itself is only printed.
					listener.onHlgFailed("广告加载失败1:" + status);
				}
				e.printStackTrace();
			}
		}
	}
}
