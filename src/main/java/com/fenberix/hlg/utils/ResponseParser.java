/*
 * Turns an ad-server reply string into an AdResponse with Gson. Before mapping, it copies any
 * recognised keys under the reply's "settings" object into PrefUtils. toJson writes request
 * objects with the same Gson instance. Because settings are saved before the mapping, they stay
 * stored even if the mapping afterwards throws.
 */
package com.fenberix.hlg.utils;

import android.content.Context;

import com.fenberix.hlg.api.PushHelper;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.protocols.AdResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 解析广告服务器的应答，保存其中带来的设置；把请求对象写成 JSON
 */
public class ResponseParser {

	private static final String TAG = ResponseParser.class.getSimpleName();
	private static final Gson gson = new Gson();

	/**
	 * Each array names the pref keys of one value type. Each key is stored under the same name it
	 * has in the reply. A key missing from settings keeps its earlier stored value.
	 */
	private static final String[] BOOLEAN_SETTINGS = { "PUSH_STATE_SELF", "PUSH_STATE_USER" };
	private static final String[] INT_SETTINGS = { "push_inteval_time_self", "push_inteval_time_user" };
	private static final String[] STRING_SETTINGS = { "show_style_type" };

	/**
	 * Throws if reply is not valid JSON or is not a JSON object. A "settings" member that is
	 * missing or is not an object saves nothing, and the reply is still mapped.
	 */
	public static AdResponse parse(Context context, String reply) {
		JsonObject root = JsonParser.parseString(reply).getAsJsonObject();
		JsonElement settings = root.get("settings");
		if (settings != null && settings.isJsonObject()) {
			saveSettings(context, settings.getAsJsonObject());
		}
		return gson.fromJson(root, AdResponse.class);
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	private static void saveSettings(Context context, JsonObject settings) {
		for (String key : BOOLEAN_SETTINGS) {
			if (settings.has(key)) {
				PrefUtils.putBoolean(context, key, settings.get(key).getAsBoolean());
			}
		}
		for (String key : INT_SETTINGS) {
			if (settings.has(key)) {
				PrefUtils.putInt(context, key, settings.get(key).getAsInt());
			}
		}
		for (String key : STRING_SETTINGS) {
			if (settings.has(key)) {
				PrefUtils.putString(context, key, settings.get(key).getAsString());
			}
		}
		Logger.debug(TAG, "settings:" + settings);
		// 推送全部关闭时，定时重新请求设置
		if (PushHelper.canPush(context) && !FenberixMobConstants.SETTASK_IS_ON) {
			PushHelper.registerSetBroadcast(context);
		}
	}
}
