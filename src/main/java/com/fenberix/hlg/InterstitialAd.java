/*
 * Shows a floating ad in one of three styles through a manager shared by all instances. show picks
 * the request by style ("1" compact, "2" adaptive, "3" plain) and also sends the style string as
 * the position id. The response goes through FullScreenAd.parseAd and, when an ad came back, to
 * the shared HlgAdViewManager, created on first use with the context of that call. release drops
 * the manager so the next show creates a new one.
 */
package com.fenberix.hlg;

import android.content.Context;

import com.fenberix.hlg.http.HttpCallback;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.view.HlgAdViewManager;

/**
 * 悬浮窗广告："1" banner、"2" 插屏、"3" 开屏，由 HlgAdViewManager 展示
 */
public class InterstitialAd {
	private static final String TAG = InterstitialAd.class.getSimpleName();

	/**
	 * Static, so it keeps the Context of the instance that first showed an ad until release is
	 * called.
	 */
	private static HlgAdViewManager manager;

	private Context context;
	private boolean clickEnabled;

	public InterstitialAd(Context context, boolean clickEnabled) {
		this.context = context;
		this.clickEnabled = clickEnabled;
	}

	public void show(final int requestType, final String style, final MobShowListener listener) {
		HttpCallback callback = new HttpCallback() {
			@Override
			public void onResponse(int status, String response) {
				try {
					AdResponse ar = FullScreenAd.parseAd(context, status, response, listener);
					if (ar == null) {
						return;
					}
					if (manager == null) {
						manager = new HlgAdViewManager(context);
					}
					manager.show(style, listener, clickEnabled, requestType, ar);
				} catch (Exception e) {
					Logger.info(TAG, "show failed:" + e);
					listener.onHlgFailed("show failed");
				}
			}
		};
		// A style other than "1", "2" or "3" sends no request, and the listener gets no callback
		// at all.
		if ("1".equals(style)) {
			MobsHttpApi.requestMobsCompact(context, style, callback, requestType);
		} else if ("2".equals(style)) {
			MobsHttpApi.requestMobsAdaptive(context, style, callback, requestType);
		} else if ("3".equals(style)) {
			MobsHttpApi.requestMobs(context, style, callback, requestType);
		}
	}

	public static void release() {
		manager = null;
	}
}
