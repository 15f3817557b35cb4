/*
 * Reads pixel size, orientation and density from the context's current resources. Width and height
 * therefore follow the current orientation, and dip2px scales by the display density.
 */
package com.fenberix.hlg.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕尺寸、方向与 dp 换算
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Adding 0.5 before the int cast rounds to nearest for non-negative values. For example, 3 dp
	 * at density 1.5 gives 4.5 + 0.5 = 5 px, where plain truncation would give 4.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
