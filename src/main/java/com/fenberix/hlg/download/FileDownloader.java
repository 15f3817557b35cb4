/*
 * Downloads an apk over HTTP to saveDir/<fileName>.apk with a bounded number of connection
 * attempts. getFileSize opens a connection and keeps it open; download streams that connection to
 * the file and, when a save fails, reconnects through getFileSize until attempts run out. cancel
 * may be called from another thread and stops both the read loop and further connects. Progress
 * reaches the listener as whole percents, with 100 sent only for a complete file.
 */
package com.fenberix.hlg.download;

import android.content.Context;

import com.fenberix.hlg.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * apk 的 HTTP 下载，保存为 saveDir/&lt;fileName&gt;.apk，失败时重试 retryCount 次
 */
public class FileDownloader {
	private static final String TAG = FileDownloader.class.getSimpleName();
	private static final int TIMEOUT = 25000;

	private String url;
	private File saveFile;
	private int retryCount;
	private String packageName;
	private HttpURLConnection connection;
	/**
	 * -1 means unknown; getContentLength also gives -1 when the server sends no length.
	 */
	private int fileSize = -1;
	/**
	 * Last non-200 status, or -1 after an I/O failure; passed to onException.
	 */
	private int error = -1;
	/**
	 * Connects made over the object's whole life and never reset, so retryCount caps connects
	 * across getFileSize and every retry in download together.
	 */
	private int attempts;
	/**
	 * volatile because cancel is meant to be called from a thread other than the one downloading.
	 */
	private volatile boolean cancelled;

	public FileDownloader(Context context, String url, File saveDir, int retryCount, String fileName, String packageName) {
		this.url = url;
		this.retryCount = retryCount;
		this.packageName = packageName;
		this.saveFile = new File(saveDir, fileName + ".apk");
	}

	public String getFileName() {
		return saveFile.getName();
	}

	/**
	 * 连接并返回文件大小（字节），未知时 -1；连接留给 download 使用
	 */
	public int getFileSize() {
		// Returns at once when a connection is already open; with retryCount 0 nothing is tried
		// and fileSize stays -1.
		while (connection == null && attempts < retryCount && !cancelled) {
			connect();
		}
		return fileSize;
	}

	/**
	 * 下载，经 onUpdate 报告已下载的字节数，最后一次为整个文件；共连接 retryCount 次仍失败时 onException，再抛出
	 * IOException
	 */
	public void download(DownloadListener listener) throws IOException {
		String path = saveFile.getAbsolutePath();
		getFileSize();
		// A failed save leaves connection null, so the loop goes on only if getFileSize opens a
		// new one; with retryCount 3 and every save failing there are three saves, then
		// onException. A cancel also ends here, with onException and the IOException.
		while (connection != null) {
			if (save(listener, path)) {
				return;
			}
			getFileSize();
		}
		Logger.info(TAG, "download failed: " + packageName + " " + url + " error " + error);
		listener.onException(error, path);
		throw new IOException("download failed: " + error);
	}

	public void cancel() {
		cancelled = true;
	}

	private boolean connect() {
		// Counted before trying, so an error status and an exception each use up one attempt.
		attempts++;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				connection = conn;
				fileSize = conn.getContentLength();
				return true;
			}
			error = status;
			conn.disconnect();
		} catch (IOException e) {
			error = -1;
			Logger.info(TAG, "connect: " + url + " " + e);
		}
		return false;
	}

	private boolean save(DownloadListener listener, String path) {
		// Computed once per save, e.g. fileSize 5242880 gives "5.00MB".
		String formattedSize = String.format(Locale.US, "%.2fMB", fileSize / 1048576f);
		int downloaded = 0;
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int lastPercent = -1;
			int n;
			while (!cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloaded += n;
				// 中途每个百分点报一次，100% 只在写完后报
				int percent = fileSize > 0 ? (int) (((float) downloaded / fileSize) * 100) : 0;
				// E.g. with fileSize 200000, after 8192 bytes percent is 4; a read that lands on
				// 100 is held back until the checks below pass.
				if (percent != lastPercent && percent < 100) {
					lastPercent = percent;
					listener.setProgress(percent);
					listener.onUpdate(downloaded, formattedSize, path);
				}
			}
		} catch (IOException e) {
			error = -1;
			Logger.info(TAG, "save: " + url + " " + e);
			return false;
		} finally {
			// Dropped whatever the outcome, so the next getFileSize in download must open a fresh
			// connection.
			connection.disconnect();
			connection = null;
		}
		// A cancelled read or a short body fails the save, e.g. 3000 of 5000 bytes; with an
		// unknown size any read that reaches the end counts as complete.
		if (cancelled || (fileSize > 0 && downloaded != fileSize)) {
			return false;
		}
		listener.setProgress(100);
		listener.onUpdate(downloaded, formattedSize, path);
		return true;
	}
}
