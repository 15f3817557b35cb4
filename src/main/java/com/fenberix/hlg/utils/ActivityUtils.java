/*
 * Helpers for the host screen and for opening links. getCurrentActivity returns the Context in
 * FenberixMobConstants.mContext only when it is an Activity that is not finishing, and
 * getViewGroup gives that Activity's content view. startUrlView opens a URL in whatever app
 * handles it and only logs when none does.
 */
package com.fenberix.hlg.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.fenberix.hlg.constants.FenberixMobConstants;

/**
 * 当前游戏界面与打开网页
 */
public class ActivityUtils {

	private static final String TAG = ActivityUtils.class.getSimpleName();

	/**
	 * 启动 SDK 的 Activity，未结束时返回，否则 null
	 */
	public static Activity getCurrentActivity() {
		Context context = FenberixMobConstants.mContext;
		// An application Context, or a null one, gives null here.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			return (Activity) context;
		}
		return null;
	}

	/**
	 * Activity 的内容 FrameLayout
	 */
	public static ViewGroup getViewGroup(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	public static void startUrlView(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets the start work from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.info(TAG, "startUrlView:" + e.getMessage());
		}
	}
}
