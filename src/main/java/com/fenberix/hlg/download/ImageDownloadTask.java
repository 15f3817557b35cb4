/*
 * A thread that downloads one image URL to a local path, trying up to retries + 1 times. run
 * reports the start, calls fetch until one succeeds or the tries run out, then reports 1 or -1
 * with the tag, path and type given at construction. Each fetch streams into a temporary file
 * named after the thread id and renames it onto the target only after the whole body was written.
 */
package com.fenberix.hlg.download;

import com.fenberix.hlg.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片到本地路径的线程，完成后回调 listener（可为 null，只下载）
 */
public class ImageDownloadTask extends Thread {
	private static final String TAG = ImageDownloadTask.class.getSimpleName();
	private static final int TIMEOUT = 15000;

	private String tag;
	private String url;
	private String path;
	private DownloadListener2 listener;
	private int retries;
	private int type;

	/**
	 * @param retries 失败后再试的次数
	 */
	public ImageDownloadTask(String tag, String url, String path, DownloadListener2 listener, int retries, int type) {
		this.tag = tag;
		this.url = url;
		this.path = path;
		this.listener = listener;
		this.retries = retries;
		this.type = type;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.onDownloadStart();
		}
		boolean done = false;
		// retries 2 allows at most three fetches, and the loop stops at the first success.
		for (int i = 0; i <= retries && !done; i++) {
			done = fetch();
		}
		if (listener != null) {
			listener.onDownloadFinished(done ? 1 : -1, tag, path, type);
		}
	}

	/**
	 * 先写到临时文件，完整后再改名，读缓存的一方不会读到半张图
	 */
	private boolean fetch() {
		File file = new File(path);
		// The thread id in the name keeps two tasks writing the same path from sharing one
		// temporary file.
		File part = new File(path + "." + getId() + ".part");
		HttpURLConnection conn = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 status fails this try before any temporary file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.log(TAG, "status " + conn.getResponseCode() + ": " + url);
				return false;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			// The rename result decides the try; false counts as a failure and leads to another
			// fetch if tries remain.
			return part.renameTo(file);
		} catch (IOException e) {
			Logger.log(TAG, "download failed: " + url + " " + e);
			// Drops whatever was partly written before the next try.
			part.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
