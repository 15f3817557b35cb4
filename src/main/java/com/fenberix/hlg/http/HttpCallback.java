package com.fenberix.hlg.http;

/**
 * 广告请求的回调
 */
public interface HttpCallback {

	/**
	 * @param status 0 成功，body 为解密后的应答；其他为失败，body 为错误信息
	 */
	void onResponse(int status, String body);
}
