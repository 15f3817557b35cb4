/*
 * The server's reply to /get: result code, error message, request id and the ad itself. It has
 * only getters, so its fields are filled from outside this class.
 */
package com.fenberix.hlg.protocols;

import com.fenberix.hlg.protocols.bd.AdData;

/**
 * 广告服务器对 /get 的应答
 */
public class AdResponse {

	/** 0 有广告 */
	private int resultCode;
	private String errorMsg;
	private String requestId;
	private AdData adData;

	public int getResultCode() {
		return resultCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getRequestId() {
		return requestId;
	}

	public AdData getAdData() {
		return adData;
	}
}
