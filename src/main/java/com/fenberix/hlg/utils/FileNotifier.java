/*
 * Builds the SDK's download notifications. showNotification posts a finished-download notice whose
 * tap opens the installer for the file. builder supplies the Builder both here and in
 * DownloadNotifier, on API 26 and later inside the SDK's own channel, which is registered again on
 * every call.
 */
package com.fenberix.hlg.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * 下载完成的通知，点击后打开安装界面
 */
public class FileNotifier {

	private static final String CHANNEL_ID = "fenberix_download";

	private NotificationManager notificationManager;

	public FileNotifier(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification(Context context, String filePath, String apkName) {
		// filePath.hashCode() is both the request code and the notification id, so a second notice
		// for the same path replaces the first while different paths normally get separate ones.
		PendingIntent install = PendingIntent.getActivity(context, filePath.hashCode(),
				ApkInstaller.installIntent(new File(filePath)), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = builder(context, notificationManager);
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(apkName)
				.setContentText("下载完成，点击安装")
				.setContentIntent(install)
				.setAutoCancel(true);
		notificationManager.notify(filePath.hashCode(), builder.build());
	}

	/**
	 * SDK 下载通知的 Builder（API 26 起在其通知渠道里）
	 */
	public static Notification.Builder builder(Context context, NotificationManager notificationManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second one, so calling
			// this for each notification is harmless.
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_DEFAULT));
			return new Notification.Builder(context, CHANNEL_ID);
		}
		// Before API 26 there are no channels and the single-argument constructor is used.
		return new Notification.Builder(context);
	}
}
