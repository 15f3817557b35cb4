/*
 * Starts and stops repeating broadcast alarms keyed by an action string. Both methods build the
 * same PendingIntent (request code 0, an intent with only the action), so cancelAlarm finds what
 * startAlarm set, and starting again for the same action replaces the earlier alarm.
 */
package com.fenberix.hlg.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 按分钟间隔重复发送广播的定时器
 */
public class AlarmScheduler {

	/**
	 * 每 interval 分钟广播一次 action；interval 小于等于 0 时不设置
	 */
	public static void startAlarm(Context context, int interval, String action) {
		if (interval <= 0) {
			return;
		}
		// Long arithmetic avoids int overflow, e.g. 30 minutes gives 1800000 ms; the first
		// broadcast comes one interval from now, not at once.
		long intervalMillis = interval * 60L * 1000L;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(action),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME_WAKEUP counts time during sleep and wakes the device to deliver the
		// broadcast.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, operation);
	}

	public static void cancelAlarm(Context context, String action) {
		// FLAG_NO_CREATE gives null when no matching PendingIntent exists, so cancelling an action
		// that was never started does nothing.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(action),
				PendingIntent.FLAG_NO_CREATE);
		if (operation != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(operation);
			operation.cancel();
		}
	}
}
