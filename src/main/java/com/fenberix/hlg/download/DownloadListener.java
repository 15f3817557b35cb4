package com.fenberix.hlg.download;

/**
 * apk 下载的回调
 */
public interface DownloadListener {

	void onStart();

	void setProgress(int percent);

	/**
	 * @param downloaded 已下载的字节数
	 * @param formattedSize 格式化后的文件大小
	 * @param filePath 下载的文件路径
	 */
	void onUpdate(int downloaded, String formattedSize, String filePath);

	void onException(int error, String filePath);
}
