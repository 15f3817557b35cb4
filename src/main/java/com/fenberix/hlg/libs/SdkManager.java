/*
 * A lazily created singleton that remembers the app id and package name given to init and puts
 * them into each AdRequest. Calling buildRequest before init gives requests with null app id and
 * package name.
 */
package com.fenberix.hlg.libs;

import android.content.Context;

import com.fenberix.hlg.protocols.bd.AdRequest;

/**
 * 保存应用信息，生成广告请求
 */
public class SdkManager {

	private static SdkManager instance;

	private String appId;
	private String packageName;

	/**
	 * synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public void init(Context context, String appId) {
		this.appId = appId;
		this.packageName = context.getPackageName();
	}

	public AdRequest buildRequest(String mobsType, int width, int height, int retries) {
		return new AdRequest(appId, packageName, mobsType, width, height, retries);
	}
}
