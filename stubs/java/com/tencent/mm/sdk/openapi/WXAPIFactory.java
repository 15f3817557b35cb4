// Stand-in for the WeChat SDK's WXAPIFactory (a sign-in, pay and share service, not rebuilt here). The API it
// makes tells whether the WeChat app (package com.tencent.mm) is installed on the device, and keeps each
// request it is given, readable through sentRequests(); nothing is handed to WeChat and no answer ever
// comes back, so no login or payment succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context.getApplicationContext());
	}

	public static class StandInWXAPI implements IWXAPI {
		private final Context context;
		private final List<BaseReq> requests = new ArrayList<BaseReq>();

		StandInWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/** Keeps the request; returns false, as nothing reaches a WeChat app. */
		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (requests) {
				requests.add(req);
			}
			return false;
		}

		public List<BaseReq> sentRequests() {
			synchronized (requests) {
				return new ArrayList<BaseReq>(requests);
			}
		}
	}
}
