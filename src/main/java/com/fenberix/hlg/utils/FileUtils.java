/*
 * File helpers for the SDK cache: names taken from URLs, quiet deletion, and an append-only text
 * log beside the picture folder.
 */
package com.fenberix.hlg.utils;

import com.fenberix.hlg.constants.FenberixMobConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 缓存文件名、删除文件与错误日志
 */
public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * URL 最后一段作为缓存文件名
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			// The result of delete is ignored; a failed delete is not reported.
			file.delete();
		}
	}

	/**
	 * 追加一行到 SDK 目录下 log/&lt;name&gt;.txt
	 */
	public static void writeLog(String name, String text) {
		// The log folder is a sibling of pic, under the same fenberix directory in external
		// storage.
		File dir = new File(new File(FenberixMobConstants.pic_path).getParentFile(), "log");
		dir.mkdirs();
		// Opened in append mode, so each call adds one line to the end of the existing file.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"), true)) {
			out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Logger.info(TAG, "writeLog:" + e.getMessage());
		}
	}
}
