/*
 * Shows an ongoing, indeterminate "downloading" notification as soon as it is constructed and
 * removes it on dismiss. Each instance takes a fresh id from a class-wide counter, so concurrent
 * downloads get separate notifications and dismiss removes only its own.
 */
package com.fenberix.hlg.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fenberix.hlg.utils.FileNotifier;

/**
 * 下载进行中的通知：创建时显示，dismiss 时移除
 */
public class DownloadNotifier {
	/**
	 * Starts at 0x4000 and is only incremented under the class lock, so two threads never receive
	 * the same id.
	 */
	private static int nextId = 0x4000;

	private NotificationManager notificationManager;
	private int id;

	/**
	 * 通知用到的 Notification.Builder 从 API 11 起才有
	 */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public DownloadNotifier(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (DownloadNotifier.class) {
			id = nextId++;
		}
		Notification notification = FileNotifier.builder(context, notificationManager)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载")
				.setProgress(0, 0, true)
				.setOngoing(true)
				.build();
		notificationManager.notify(id, notification);
	}

	public void dismiss() {
		notificationManager.cancel(id);
	}
}
