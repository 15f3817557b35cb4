package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;

import com.fenberix.hlg.api.FenberixMob;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. UtilsCall and XtsgSfs reach it through getInstance.
 */
public class AppActivity extends Cocos2dxActivity {
	private static AppActivity _instance;
	private static IWXAPI _wxApi;

	public static AppActivity getInstance() {
		return _instance;
	}

	public static IWXAPI getWXAPI() {
		return _wxApi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		// The project holds no WeChat app id, so the API is made without one.
		_wxApi = WXAPIFactory.createWXAPI(this, null);
		FenberixMob.initSdk(this, getPackageName(), true);
	}

	@Override
	protected void onDestroy() {
		FenberixMob.onDestory();
		super.onDestroy();
	}

	public void exitGame() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The type of the active network (ConnectivityManager.TYPE_MOBILE, TYPE_WIFI, ...), or -1 with
	 * none.
	 */
	public int getNetStatus() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	/**
	 * Battery charge in percent, from the sticky battery broadcast, or -1 when there is none yet.
	 */
	public int getElectricQuantity() {
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level * 100 / scale;
	}
}
