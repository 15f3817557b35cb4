/*
 * Passes SDK messages to android.util.Log at the matching level; log and debug both write at debug
 * level.
 */
package com.fenberix.hlg.utils;

import android.util.Log;

/**
 * SDK 日志，写到 android.util.Log
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}
}
