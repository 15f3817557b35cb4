/*
 * Pairs an ad's id with its content, read only through getters.
 */
package com.fenberix.hlg.protocols.bd;

/**
 * 一条广告：广告 ID 与广告内容
 */
public class AdData {

	private String adId;
	private AdInfo adInfo;

	public String getAdId() {
		return adId;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}
}
