/*
 * Reacts to package added and removed broadcasts. The package name comes from the intent's data
 * URI, and only packages with a DownloadDao record are reported, as install or uninstall, with the
 * record's ad id, source and slot. Any other action with a matching record does nothing.
 */
package com.fenberix.hlg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenberix.hlg.download.dao.DownloadDao;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.protocols.bd.DownloadRecord;
import com.fenberix.hlg.utils.Logger;

/**
 * 应用安装、卸载广播：SDK 下载过的应用（DownloadDao 中有记录）上报 INSTALL / UNINSTALL
 */
public class InstallReceiver extends BroadcastReceiver {
	private static final String TAG = InstallReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		if (data == null) {
			return;
		}
		// For the URI package:com.example.app this gives com.example.app.
		String packageName = data.getSchemeSpecificPart();
		DownloadRecord record = new DownloadDao(context).find(packageName);
		// Packages the SDK never downloaded have no record and are ignored.
		if (record == null) {
			return;
		}
		// 与 DownloadUtil 的上报相同：请求 ID、广告 ID，广告位作为次数
		int slot = 0;
		// A non-numeric or null mobsType leaves slot at 0 and is only logged.
		try {
			slot = Integer.parseInt(record.getMobsType());
		} catch (NumberFormatException e) {
			Logger.info(TAG, "mobsType:" + record.getMobsType());
		}
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			MobsHttpApi.reportInstall(context, record.getMobId(), record.getSource(), slot);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			MobsHttpApi.reportUninstall(context, record.getMobId(), record.getSource(), slot);
		}
	}
}
