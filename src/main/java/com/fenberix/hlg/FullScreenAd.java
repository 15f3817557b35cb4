/*
 * Requests one ad sized for a dialog and shows it as an interstitial dialog. load or loadWithType
 * stores the request type and sends the adaptive request, with this object as the callback.
 * onResponse then runs parseAd, tells the listener the ad is ready, and hands the ad, the
 * silent-download flag and the request type to InterstitialAdDialog. Every outcome in onResponse
 * calls the listener, so setListener belongs before load.
 */
package com.fenberix.hlg;

import android.content.Context;

import com.fenberix.hlg.dialog.InterstitialAdDialog;
import com.fenberix.hlg.http.HttpCallback;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.ResponseParser;

/**
 * 全屏（插屏）广告：请求一条适合对话框大小的广告，用 InterstitialAdDialog 展示
 */
public class FullScreenAd implements HttpCallback {
	private static final String TAG = FullScreenAd.class.getSimpleName();

	private Context context;
	private String posId;
	private boolean silentDownload;
	private MobShowListener listener;
	/**
	 * Kept so the dialog is built with the same type the request used; 1 unless loadWithType set
	 * another.
	 */
	private int requestType = 1;

	public FullScreenAd(Context context, String posId, boolean silentDownload) {
		this.context = context;
		this.posId = posId;
		this.silentDownload = silentDownload;
	}

	public void setListener(MobShowListener listener) {
		this.listener = listener;
	}

	public void load() {
		loadWithType(1);
	}

	public void loadWithType(int type) {
		this.requestType = type;
		MobsHttpApi.requestMobsAdaptive(context, posId, this, type);
	}

	/**
	 * 应答中的广告；请求失败或没有广告时通知 listener，返回 null
	 */
	static AdResponse parseAd(Context context, int status, String response, MobShowListener listener) {
		// Any non-zero status is a transport failure and the body is not parsed, e.g. status 3
		// reports "request failed:3".
		if (status != 0) {
			listener.onHlgFailed("request failed:" + status);
			return null;
		}
		AdResponse ar = ResponseParser.parse(context, response);
		// A parsed reply counts only with result code 0 and ad data present; otherwise the
		// server's error message goes to the listener.
		if (ar.getResultCode() != 0 || ar.getAdData() == null) {
			listener.onHlgFailed(ar.getErrorMsg());
			return null;
		}
		return ar;
	}

	@Override
	public void onResponse(int status, String response) {
		try {
			AdResponse ar = parseAd(context, status, response, listener);
			if (ar == null) {
				return;
			}
			// Ready is reported before the dialog is built, so an exception while building or
			// showing it gives onHlgReady followed by onHlgFailed.
			listener.onHlgReady();
			InterstitialAdDialog dialog = new InterstitialAdDialog(context, ar, silentDownload, requestType);
			dialog.setListener(listener);
			dialog.show();
		} catch (Exception e) {
			Logger.info(TAG, "show failed:" + e);
			listener.onHlgFailed("show failed");
		}
	}
}
