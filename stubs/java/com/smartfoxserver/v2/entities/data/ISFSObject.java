// Replacement for the SmartFox 2X client's ISFSObject (outside code that no registry serves; not the
// vendor's): a map of named, typed values. A getter gives null for a missing key and throws
// ClassCastException when the key holds another type. Array getters give ArrayLists.
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public interface ISFSObject {
	Integer getInt(String key);

	Boolean getBool(String key);

	Long getLong(String key);

	String getUtfString(String key);

	Collection<Integer> getIntArray(String key);

	Collection<Long> getLongArray(String key);

	Collection<String> getUtfStringArray(String key);

	void putInt(String key, int value);

	void putBool(String key, boolean value);

	void putLong(String key, long value);

	void putUtfString(String key, String value);

	void putIntArray(String key, Collection<Integer> value);

	void putLongArray(String key, Collection<Long> value);

	void putUtfStringArray(String key, Collection<String> value);

	/** The wire form: each key maps to [type, value], e.g. {"s":["int",1],"ids":["int[]",[3,4]]}. */
	JSONObject toJson() throws JSONException;
}
