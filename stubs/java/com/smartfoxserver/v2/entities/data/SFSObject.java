// Replacement for the SmartFox 2X client's SFSObject (outside code that no registry serves; not the
// vendor's): keeps each value with its type, in insertion order, and turns to and from the JSON wire form
// that the SmartFox replacement and the stand-in game server exchange.
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFSObject implements ISFSObject {
	private static final String BOOL = "bool", INT = "int", LONG = "long", UTF = "utf";
	private static final String INT_ARRAY = "int[]", LONG_ARRAY = "long[]", UTF_ARRAY = "utf[]";

	// key -> {type, value}
	private final Map<String, Object[]> data = new LinkedHashMap<String, Object[]>();

	public static SFSObject fromJson(JSONObject json) throws JSONException {
		SFSObject obj = new SFSObject();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray entry = json.getJSONArray(key);
			String type = entry.getString(0);
			Object value = null;
			if (!entry.isNull(1)) {
				if (BOOL.equals(type)) {
					value = entry.getBoolean(1);
				} else if (INT.equals(type)) {
					value = entry.getInt(1);
				} else if (LONG.equals(type)) {
					value = entry.getLong(1);
				} else if (UTF.equals(type)) {
					value = entry.getString(1);
				} else if (INT_ARRAY.equals(type) || LONG_ARRAY.equals(type) || UTF_ARRAY.equals(type)) {
					JSONArray items = entry.getJSONArray(1);
					ArrayList<Object> list = new ArrayList<Object>();
					for (int i = 0; i < items.length(); i++) {
						list.add(INT_ARRAY.equals(type) ? (Object) items.getInt(i)
								: LONG_ARRAY.equals(type) ? (Object) items.getLong(i) : items.getString(i));
					}
					value = list;
				} else {
					throw new JSONException("unknown type " + type + " of " + key);
				}
			}
			obj.data.put(key, new Object[] { type, value });
		}
		return obj;
	}

	/**
	 * Returns a JSONObject of [type, value] pairs in this stub, unlike SmartFox's SFSObject, whose
	 * toJson returns a String.
	 */
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object[]> e : data.entrySet()) {
			Object value = e.getValue()[1];
			if (value instanceof Collection) {
				value = new JSONArray((Collection<?>) value);
			}
			JSONArray entry = new JSONArray();
			entry.put(e.getValue()[0]);
			entry.put(value == null ? JSONObject.NULL : value);
			json.put(e.getKey(), entry);
		}
		return json;
	}

	private Object get(String key, String type) {
		Object[] entry = data.get(key);
		if (entry == null) {
			return null;
		}
		if (!type.equals(entry[0])) {
			throw new ClassCastException(key + " holds " + entry[0] + ", not " + type);
		}
		return entry[1];
	}

	private void put(String key, String type, Object value) {
		data.put(key, new Object[] { type, value });
	}

	@Override
	public Integer getInt(String key) {
		return (Integer) get(key, INT);
	}

	@Override
	public Boolean getBool(String key) {
		return (Boolean) get(key, BOOL);
	}

	@Override
	public Long getLong(String key) {
		return (Long) get(key, LONG);
	}

	@Override
	public String getUtfString(String key) {
		return (String) get(key, UTF);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Integer> getIntArray(String key) {
		return (Collection<Integer>) get(key, INT_ARRAY);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Long> getLongArray(String key) {
		return (Collection<Long>) get(key, LONG_ARRAY);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<String> getUtfStringArray(String key) {
		return (Collection<String>) get(key, UTF_ARRAY);
	}

	@Override
	public void putInt(String key, int value) {
		put(key, INT, value);
	}

	@Override
	public void putBool(String key, boolean value) {
		put(key, BOOL, value);
	}

	@Override
	public void putLong(String key, long value) {
		put(key, LONG, value);
	}

	@Override
	public void putUtfString(String key, String value) {
		put(key, UTF, value);
	}

	@Override
	public void putIntArray(String key, Collection<Integer> value) {
		put(key, INT_ARRAY, value == null ? null : new ArrayList<Integer>(value));
	}

	@Override
	public void putLongArray(String key, Collection<Long> value) {
		put(key, LONG_ARRAY, value == null ? null : new ArrayList<Long>(value));
	}

	@Override
	public void putUtfStringArray(String key, Collection<String> value) {
		put(key, UTF_ARRAY, value == null ? null : new ArrayList<String>(value));
	}
}
