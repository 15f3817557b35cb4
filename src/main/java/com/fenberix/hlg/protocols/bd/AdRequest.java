/*
 * The app identity, ad slot type, wanted size and a retry count for one /get request, usually made
 * by SdkManager.buildRequest. It has no getters; every field is fixed by the constructor.
 */
package com.fenberix.hlg.protocols.bd;

/**
 * 发往 /get 的广告请求；mobsType 为空时请求的是 SDK 的设置
 */
public class AdRequest {

	private String appId;
	private String packageName;
	private String mobsType;
	private int width;
	private int height;
	private int retries;

	public AdRequest(String appId, String packageName, String mobsType, int width, int height, int retries) {
		this.appId = appId;
		this.packageName = packageName;
		this.mobsType = mobsType;
		this.width = width;
		this.height = height;
		this.retries = retries;
	}
}
