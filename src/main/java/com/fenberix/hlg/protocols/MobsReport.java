/*
 * Statistics record sent to /report: which ad, which request, what action and a count. Fields are
 * set one by one through setters; there are no getters.
 */
package com.fenberix.hlg.protocols;

/**
 * 上传到 /report 的统计数据
 */
public class MobsReport {

	private String mobsId;
	private String requestId;
	/** CLICK, SHOW, DOWNLOAD, INSTALL, UNINSTALL, SHOW2 */
	private String action;
	private int retries;

	public void setMobsId(String mobsId) {
		this.mobsId = mobsId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}
}
