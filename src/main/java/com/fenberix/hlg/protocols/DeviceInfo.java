/*
 * Snapshot of app and device details sent to /auth. create takes the app id from
 * FenberixMobConstants, so it is null until that field is set, and takes the screen size from
 * ScreenUtils.
 */
package com.fenberix.hlg.protocols;

import android.content.Context;
import android.os.Build;

import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.utils.ScreenUtils;

/**
 * 上传到 /auth 的设备信息：应用与设备型号、系统版本、屏幕尺寸，不含识别个人的信息
 */
public class DeviceInfo {

	private String appId;
	private String packageName;
	private String model;
	private String osVersion;
	private int screenWidth;
	private int screenHeight;

	public static DeviceInfo create(Context context) {
		DeviceInfo info = new DeviceInfo();
		info.appId = FenberixMobConstants.APPID;
		info.packageName = context.getPackageName();
		info.model = Build.MODEL;
		info.osVersion = Build.VERSION.RELEASE;
		info.screenWidth = ScreenUtils.getScreenWidth(context);
		info.screenHeight = ScreenUtils.getScreenHeight(context);
		return info;
	}
}
