/*
 * Checks whether a package is installed and opens the system installer for an apk file.
 * installIntent is also used by FileNotifier, which wraps it in the PendingIntent of its
 * notification.
 */
package com.fenberix.hlg.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用是否已安装；打开系统安装界面
 */
public class ApkInstaller {

	private static final String TAG = ApkInstaller.class.getSimpleName();

	public static boolean isInstalled(Context context, String pkg) {
		try {
			// Any package known to the PackageManager counts as installed; flags 0 ask for no
			// extra details.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void install(Context context, File apk) {
		try {
			context.startActivity(installIntent(apk));
		} catch (ActivityNotFoundException e) {
			Logger.info(TAG, "install:" + e.getMessage());
		}
	}

	static Intent installIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
