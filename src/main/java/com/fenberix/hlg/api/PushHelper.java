/*
 * Reads push switches and interval settings from preferences through PrefUtils, and keeps three
 * broadcast receivers in static fields. Each receiver is paired with an AlarmScheduler alarm keyed
 * by the same action string. The start and register methods set a flag in FenberixMobConstants
 * when they register a receiver. stopSetBroadcast checks SETTASK_IS_ON before unregistering, so it
 * only removes a receiver after registerSetBroadcast has run. showLogos decodes two logo images
 * from files under pic_path and places them in corners of an ad layout; a logo whose file is
 * missing starts a download and is left out for that call.
 */
package com.fenberix.hlg.api;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.download.ImageDownloadTask;
import com.fenberix.hlg.download.DownloadListener2;
import com.fenberix.hlg.receiver.SetReceiver;
import com.fenberix.hlg.receiver.UserReceiver;
import com.fenberix.hlg.receiver.SelfReceiver;
import com.fenberix.hlg.utils.FileUtils;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.AlarmScheduler;
import com.fenberix.hlg.utils.PrefUtils;
import com.fenberix.hlg.utils.ScreenUtils;

import java.io.File;

public class PushHelper {

	private static String TAG = PushHelper.class.getSimpleName();
	/**
	 * Receivers are created lazily and then reused on later calls, so the same instance that was
	 * registered is the one available for unregistering.
	 */
	public static UserReceiver userReceiver;
	public static SelfReceiver selfReceiver;
	public static SetReceiver setReceiver;
	/**
	 * These badge views and their params only hold values during one showLogos call, which sets
	 * all four back to null before returning.
	 */
	private static ImageView leftBadge;
	private static ImageView rightBadge;
	private static LayoutParams rightBadgeParams;
	private static LayoutParams leftBadgeParams;
	/**
	 * Shared between loadLogoBitmap calls; each call overwrites it with its own decode result.
	 */
	private static Bitmap bitmap = null;
	
	/**
	 * Both keys default to true, so when nothing is stored push counts as enabled; it is reported
	 * off only when both flags are false.
	 */
	public static boolean isPushEnabled(Context context) {
		boolean selfStatus = PrefUtils.getBoolean(context, "PUSH_STATE_SELF", true);
		boolean userStatus = PrefUtils.getBoolean(context, "PUSH_STATE_USER", true);
		return selfStatus || userStatus;
	}
	
	/** 判断启动广播是否都关闭 */
	public static boolean canPush(Context context) {
		boolean selfStatus = PrefUtils.getBoolean(context, "PUSH_STATE_SELF", true);
		boolean userStatus = PrefUtils.getBoolean(context, "PUSH_STATE_USER", true);
		// With TASK_IS_REQUEST set, both flags must be false; otherwise only the self flag
		// decides. For example, self=false and user=true gives false in the first case and true in
		// the second.
		if (FenberixMobConstants.TASK_IS_REQUEST) { // 当开启接口时
			return !selfStatus && !userStatus;
		} else {
			return !selfStatus;
		}
	}
	
	/** 启动用户循环 */
	public static void startUserPolling(Context context, int inteval_time, boolean isPush) {
		if (isPush) {
			// When isPush is true the caller's interval is ignored and the stored value is used,
			// which defaults to 15 if none is saved.
			inteval_time = PrefUtils.getInt(context, "push_inteval_time_user", 15); //从sp中获取定时器时间
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("user_broadcast_action");
		if (userReceiver == null) {
			userReceiver = new UserReceiver();
		}
		// An interval of 0 skips registering the receiver and leaves USER_IS_START unchanged, but
		// the alarm calls below still run.
		if (inteval_time != 0) {
			Logger.log(TAG, "开启用户调用循环：" + inteval_time);
			FenberixMobConstants.USER_IS_START = true;
			context.registerReceiver(userReceiver, filter);
		}
		
		// The earlier alarm for this action is cancelled before the new one is started with the
		// chosen interval.
		AlarmScheduler.cancelAlarm(context, "user_broadcast_action");
		AlarmScheduler.startAlarm(context, inteval_time, "user_broadcast_action");
	}

	/** 启动自动循环 */
	public static void startSelfPolling(Context context, int inteval_time, boolean isPush) {
		// A null context makes the whole call do nothing, unlike startUserPolling, which has no
		// such check.
		if (context != null) {
			if (isPush) {
				inteval_time = PrefUtils.getInt(context, "push_inteval_time_self", 15);
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("self_polling_broadcast_action");
			if (selfReceiver == null) {
				selfReceiver = new SelfReceiver();
			}
			if (inteval_time != 0) {
				Logger.log(TAG, "开启自动循环：" + inteval_time);
				FenberixMobConstants.SELF_IS_START = true;
				context.registerReceiver(selfReceiver, filter);
			}
			AlarmScheduler.cancelAlarm(context, "self_polling_broadcast_action");
			AlarmScheduler.startAlarm(context, inteval_time, "self_polling_broadcast_action");
		}
	}
	/** 开启set广播 */
	public static void registerSetBroadcast(Context context) {
		if (context != null) {
			Logger.log(TAG, "开启set广播");
			IntentFilter filter = new IntentFilter();
			filter.addAction("set_broadcast_action");
			if (setReceiver == null) {
				setReceiver = new SetReceiver();
			}
			FenberixMobConstants.SETTASK_IS_ON = true;
			context.registerReceiver(setReceiver, filter);
			AlarmScheduler.cancelAlarm(context, "set_broadcast_action");
			// This alarm always uses the fixed interval 31 rather than a value from preferences.
			AlarmScheduler.startAlarm(context, 31, "set_broadcast_action");
		}
	}

	/** 结束set广播 */
	public static void stopSetBroadcast(Context context) {
		// The alarm is cancelled in every case. The receiver is unregistered only when the flag is
		// set and a receiver exists, and the flag is cleared before that.
		AlarmScheduler.cancelAlarm(context, "set_broadcast_action");
		if (FenberixMobConstants.SETTASK_IS_ON && setReceiver != null) {
			FenberixMobConstants.SETTASK_IS_ON = false;
			Logger.debug(TAG, "");
			context.unregisterReceiver(setReceiver);
		}
	}

	/**
	 * 启动推送时，是否使用样式一
	 */
	public static boolean usesStyleOne(Context context) {
		String style_type = PrefUtils.getString(context, "show_style_type", "1");
		Logger.log(TAG, "");
		// Only the stored value "2" selects the other style. "1", a missing key (default "1") or
		// any other string all return true.
		if (style_type.equals("1")) {
			return true;
		} else {
			if (style_type.equals("2")) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 加载标志图片,返回已缓存的Bitmap；未缓存时开始下载并返回null
	 */
	public static Bitmap loadLogoBitmap(String imageUrl, DownloadListener2 download) {
		// The cache path is pic_path joined with the file name that FileUtils derives from the
		// URL, so the same URL always maps to the same file.
		String fileName = FenberixMobConstants.pic_path + File.separator + FileUtils.getFileName(imageUrl);
		try {
			bitmap = BitmapFactory.decodeFile(fileName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A null decode means the file is absent or unreadable. The download is started and null
		// is returned at once without waiting, so the logo can only show on a later call after the
		// file exists.
		if (bitmap == null) {
			try {
				Logger.log(TAG, "标志图片未缓存");
				new ImageDownloadTask("", imageUrl, fileName, null, 0, 0).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Logger.log(TAG, "标志图片已经缓存");
			return bitmap;
		}
		return null;
	}

	/**
	 * 显示标志图片
	 */
	public static void showLogos(final Context context, final RelativeLayout adLayout, final boolean style) {
		// 加载标志图片
		Bitmap xzBitmap = loadLogoBitmap(FenberixMobConstants.URL_XZ, null);
		Bitmap ggBitmap = loadLogoBitmap(FenberixMobConstants.URL_GG, null);

		// 显示标志图片
		if(rightBadge != null){
			adLayout.removeView(rightBadge);
		}
		if(leftBadge != null){
			adLayout.removeView(leftBadge);
		}
		
		if (xzBitmap != null) {
			if(leftBadge == null){
				leftBadge = new ImageView(context);
			}
			leftBadge.setImageBitmap(xzBitmap);
			// The style flag picks the sizes: true gives 15x15 dp for the left badge and 20x12 dp
			// for the right one; false gives 20x20 dp and 25x15 dp.
			if(style){
				leftBadgeParams = new LayoutParams(ScreenUtils.dip2px(context, 15.0F), ScreenUtils.dip2px(context, 15.0F));
			}else{
				leftBadgeParams = new LayoutParams(ScreenUtils.dip2px(context, 20.0F), ScreenUtils.dip2px(context, 20.0F));
			}
			// The left badge sits in the bottom-left corner with 3 dp from the left and bottom
			// edges; the right badge mirrors this in the top-right corner.
			leftBadgeParams.setMargins(ScreenUtils.dip2px(context, 3.0F), 0, 0, ScreenUtils.dip2px(context, 3.0F));
			leftBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			leftBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);					
			adLayout.addView(leftBadge, leftBadgeParams);
		}
		if (ggBitmap != null) {
			if(rightBadge == null){
				rightBadge = new ImageView(context);
			}
			rightBadge.setImageBitmap(ggBitmap);
			if(style){
				rightBadgeParams = new LayoutParams(ScreenUtils.dip2px(context, 20.0F), ScreenUtils.dip2px(context, 12.0F));
			}else{
				rightBadgeParams = new LayoutParams(ScreenUtils.dip2px(context, 25.0F), ScreenUtils.dip2px(context, 15.0F));
			}
			rightBadgeParams.setMargins(0, ScreenUtils.dip2px(context, 3.0F), ScreenUtils.dip2px(context, 3.0F), 0);
			rightBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rightBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adLayout.addView(rightBadge, rightBadgeParams);
		}

		// Dropping the references makes the next call build new views and params. The views
		// already added remain in adLayout.
		leftBadge = null;
		rightBadge = null;
		rightBadgeParams = null;
		leftBadgeParams = null;
	}
}
