/*
 * Handles a tap on the interstitial ad. It fires the click and dismiss callbacks, closes the ad
 * dialog, reports the click, then acts on the ad's action type. It reads and writes
 * package-private fields of the InterstitialAdDialog it was built with, so that dialog's listener,
 * adInfo and appInfo must already be set; onCreate sets them before attaching this listener.
 * Action type 1 opens the ad URL in a WebLoadingDialog on the current activity, type 2 downloads
 * the app, and any other type does nothing more.
 */
package com.fenberix.hlg.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.utils.ActivityUtils;
import com.fenberix.hlg.utils.DownloadUtil;

final class AdClickListener implements View.OnClickListener {

	AdClickListener(InterstitialAdDialog dialog) {
		this.dialog = dialog;
	}

	InterstitialAdDialog dialog;

	@Override
	public void onClick(View arg0) {
		// Callbacks and dismissal come before the report and the action, so the ad closes even if
		// a later step throws.
		dialog.listener.onHlgClick();// 回调接口
		dialog.listener.onHlgDismissed();
		dialog.dismiss();

		if (dialog.adResponse != null) {
			MobsHttpApi.reportClick(dialog.context, dialog.adResponse.getRequestId(),
					dialog.appInfo.getAdId(), dialog.slotId);
		}

		switch (dialog.adInfo.getActionType()) {
		case 1: {
			// With no current activity the web dialog is skipped without notice; the new dialog
			// replaces the shared static slot that dismissCurrentDialog releases.
			Activity activity = ActivityUtils.getCurrentActivity();
			if (activity != null) {
				InterstitialAdDialog.currentDialog = new WebLoadingDialog(
						activity, dialog.adInfo.getUrl(), dialog.listener);
				InterstitialAdDialog.currentDialog.show();
			}
		}
			break;
		case 2: {
			try {
				// If the id is not numeric, the exception is printed and appId keeps its earlier
				// value, which is 0 on a fresh dialog.
				dialog.appId = Integer.parseInt(dialog.adInfo.getAppId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String title = dialog.adInfo.getTitle();
			String packageName = dialog.adInfo.getPackageName();
			final String url = dialog.adInfo.getUrl();

			// Silent mode downloads at once; otherwise the confirm button's
			// ConfirmDownloadListener runs the same download and report.
			if (dialog.silentDownload) {
				// slotId + "" turns the int slot into the string that DownloadUtil takes.
				DownloadUtil downloadUtil = new DownloadUtil(url,
						title, packageName, dialog.appId,
						dialog.context, dialog.slotId + "", dialog.adResponse.getRequestId(),
						dialog.appInfo.getAdId());
				downloadUtil.start();

				if (dialog.adResponse != null) {
					MobsHttpApi.reportDownload(dialog.context, dialog.adResponse.getRequestId(),
							dialog.appInfo.getAdId(), dialog.slotId);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						dialog.getContext());
				builder.setTitle("下载")
						.setMessage("确认下载")
						.setPositiveButton("确认",
								new ConfirmDownloadListener(this, url,
										title, packageName))
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
			}
		}
			break;

		default:
			break;
		}
	}
}
