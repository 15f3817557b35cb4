/*
 * Runs the download the user confirmed in AdClickListener's dialog. It builds a DownloadUtil from
 * the url, title and package captured at construction plus the ad dialog's appId, context, slot
 * and ids, starts it, and reports the download.
 */
package com.fenberix.hlg.dialog;

import android.content.DialogInterface;

import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.utils.DownloadUtil;

final class ConfirmDownloadListener implements
		DialogInterface.OnClickListener {
	private final String url;
	private final String name;
	private final String packageName;

	private AdClickListener outer;
	ConfirmDownloadListener(AdClickListener outer,
			final String url, final String name, final String packageName) {
		this.url = url;
		this.name = name;
		this.packageName = packageName;
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// appId is read at click time, after AdClickListener has parsed it from the ad info.
		DownloadUtil downloadUtil = new DownloadUtil(url,
				name, packageName, outer.dialog.appId,
				outer.dialog.context,
				outer.dialog.slotId + "", outer.dialog.adResponse.getRequestId(),
				outer.dialog.appInfo.getAdId());
		downloadUtil.start();
		if (outer.dialog.adResponse != null) {
			MobsHttpApi.reportDownload(
					outer.dialog.context,
					outer.dialog.adResponse.getRequestId(),
					outer.dialog.appInfo.getAdId(),
					outer.dialog.slotId);
		}
	}
}
