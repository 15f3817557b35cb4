/*
 * On each user-polling alarm, posts a WHAT_USER message carrying the receiving Context to
 * FenberixMob.handler, leaving the work to that handler.
 */
package com.fenberix.hlg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenberix.hlg.api.FenberixMob;

/**
 * 用户轮询的定时广播：交给 FenberixMob.handler 展示一条随机广告
 */
public class UserReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FenberixMob.handler.obtainMessage(FenberixMob.WHAT_USER, context).sendToTarget();
	}
}
