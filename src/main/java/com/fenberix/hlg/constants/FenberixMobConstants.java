/*
 * Holds the SDK's global mutable state: polling flags, the Context and app id from init,
 * preference keys, cache directories and badge image URLs. The directory paths are computed when
 * the class first loads, creating the folders under external storage at that moment.
 */
package com.fenberix.hlg.constants;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 广告 SDK 的全局状态、偏好键、缓存目录与角标图片地址
 */
public class FenberixMobConstants {

	/** 是否开启用户轮询（initSdk 的 isStartTask） */
	public static boolean TASK_IS_REQUEST = false;
	/** 自身轮询是否已开启 */
	public static boolean SELF_IS_START = false;
	/** 用户轮询是否已开启 */
	public static boolean USER_IS_START = false;
	/** set 广播是否已开启 */
	public static boolean SETTASK_IS_ON = false;

	/** initSdk 传入的 Context */
	public static Context mContext;
	/**
	 * Read by DeviceInfo.create; null until something assigns it.
	 */
	public static String APPID;

	/** banner 轮询开关（偏好键） */
	public static final String BANNER_CYCLE_IS_ON = "BANNER_CYCLE_IS_ON";
	/** 开屏广告链接是否被点击（偏好键） */
	public static final String SPALSH_URL_IS_CLICKED = "SPALSH_URL_IS_CLICKED";

	/** 广告图片缓存目录 */
	public static String pic_path = sdkDir("pic");
	/** 下载的 apk 目录 */
	public static String apk_path = sdkDir("apk");

	/** 角标图片：左下角“下载”、右上角“广告” */
	public static final String URL_XZ = "http://ads.example:9011/logo/xz.png";
	public static final String URL_GG = "http://ads.example:9011/logo/gg.png";

	/**
	 * The result of mkdirs is ignored, so the path is returned even when the folder could not be
	 * created.
	 */
	private static String sdkDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "fenberix" + File.separator + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
