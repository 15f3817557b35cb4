/*
 * On each broadcast, requests the SDK settings with an empty ad type and request type 2, then
 * parses the reply. When PushHelper.canPush then returns false, it restarts self polling, restarts
 * user polling only if TASK_IS_REQUEST is set, and stops the set broadcast that triggers this
 * receiver.
 */
package com.fenberix.hlg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenberix.hlg.api.PushHelper;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.http.HttpCallback;
import com.fenberix.hlg.http.MobsHttpApi;
import com.fenberix.hlg.utils.Logger;
import com.fenberix.hlg.utils.ResponseParser;

/**
 * 推送全部关闭时的定时广播：重新请求设置，推送重新打开后启动轮询并结束本广播
 */
public class SetReceiver extends BroadcastReceiver {
	private static final String TAG = SetReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		MobsHttpApi.requestMobs(context, "", new HttpCallback() {
			@Override
			public void onResponse(int status, String response) {
				// A failed request is dropped without a log, and polling state is left as it was.
				if (status != 0) {
					return;
				}
				try {
					// The returned object is not used; a reply that cannot be parsed stops here
					// without changing polling state.
					ResponseParser.parse(context, response);
				} catch (RuntimeException e) {
					Logger.info(TAG, "settings:" + e);
					return;
				}
				if (!PushHelper.canPush(context)) {
					PushHelper.startSelfPolling(context, 0, true);
					if (FenberixMobConstants.TASK_IS_REQUEST) {
						PushHelper.startUserPolling(context, 0, true);
					}
					// 轮询已重新开启，结束set广播
					PushHelper.stopSetBroadcast(context);
				}
			}
		}, 2);
	}
}
