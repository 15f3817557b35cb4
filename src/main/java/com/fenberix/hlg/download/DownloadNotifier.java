package com.fenberix.hlg.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 下载进行中的通知：创建时显示，dismiss 时移除
 */
public class DownloadNotifier {
	private static final String CHANNEL_ID = "fenberix_download";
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
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载")
				.setProgress(0, 0, true)
				.setOngoing(true);
		notificationManager.notify(id, builder.build());
	}

	public void dismiss() {
		notificationManager.cancel(id);
	}
}
