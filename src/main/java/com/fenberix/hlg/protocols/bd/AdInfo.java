/*
 * Content of one ad as given by the server: display type, what a click does, texts, image and icon
 * URLs, and for app ads the package name and app id. Fields are read only through getters. How url
 * is used depends on actionType: a page to open for 1, an apk to download for 2.
 */
package com.fenberix.hlg.protocols.bd;

/**
 * 广告内容
 */
public class AdInfo {

	/** 1 文字、2 大图、3 图标 */
	private int adType;
	/** 点击后：1 打开网页、2 下载 */
	private int actionType;
	private String title;
	private String description;
	/** 网页或 apk 地址 */
	private String url;
	private String imageUrl;
	private String iconUrl;
	private String packageName;
	/** 应用 ID（数字的文本） */
	private String appId;
	/** 曝光通知地址 */
	private String winNoticeUrl;
	private String detail;

	public int getAdType() {
		return adType;
	}

	public int getActionType() {
		return actionType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppId() {
		return appId;
	}

	public String getWinNoticeUrl() {
		return winNoticeUrl;
	}

	public String getDetail() {
		return detail;
	}
}
