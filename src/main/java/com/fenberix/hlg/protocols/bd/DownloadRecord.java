/*
 * Plain record of one ad-started apk download, with one field per column of DownloadDao's table.
 * Every field is a string, including mobsType, which InstallReceiver parses as a number and
 * replaces with 0 when it is not one. packageName is the key: DownloadDao replaces an existing
 * record with the same package name.
 */
package com.fenberix.hlg.protocols.bd;

/**
 * 一次由广告发起的 apk 下载记录
 */
public class DownloadRecord {

	private String source;
	private String apkName;
	private String downloadTime;
	private String downloadUrl;
	private String packageName;
	private String mobId;
	private String mobsType;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMobId() {
		return mobId;
	}

	public void setMobId(String mobId) {
		this.mobId = mobId;
	}

	public String getMobsType() {
		return mobsType;
	}

	public void setMobsType(String mobsType) {
		this.mobsType = mobsType;
	}
}
