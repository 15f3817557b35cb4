package com.fenberix.hlg.download;

/**
 * 图片下载的回调
 */
public interface DownloadListener2 {

	void onDownloadStart();

	/**
	 * @param status 1 成功，-1 失败
	 * @param tag 创建任务时给的标识
	 * @param path 图片的本地路径
	 * @param type 创建任务时给的类型
	 */
	void onDownloadFinished(int status, String tag, String path, int type);
}
